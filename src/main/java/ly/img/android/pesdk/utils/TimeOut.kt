package ly.img.android.pesdk.utils

import android.os.Handler
import android.os.Looper

/** Calls its callbacks on the main thread once a delay has passed; a new delay restarts it. */
class TimeOut<T>(private val identifier: T?) {

    fun interface Callback<T> {
        fun onTimeOut(identifier: T?)
    }

    private val handler = Handler(Looper.getMainLooper())
    private val callbacks = ArrayList<Callback<T>>()
    private val fire = Runnable { for (callback in callbacks) callback.onTimeOut(identifier) }

    fun addCallback(callback: Callback<T>): TimeOut<T> = apply { callbacks.add(callback) }

    /** The delay of the running time out; setting it (re)starts the time out. */
    var timeOut: Int = 0
        set(delayInMillis) {
            field = delayInMillis
            handler.removeCallbacks(fire)
            handler.postDelayed(fire, delayInMillis.toLong())
        }
}
