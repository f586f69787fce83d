package ly.img.android.pesdk.utils

import java.util.Collections
import java.util.WeakHashMap

/** A set of callbacks held weakly: a callback nobody else holds drops out. */
open class WeakCallSet<T : Any> : Iterable<T> {
    private val calls: MutableSet<T> = Collections.newSetFromMap(WeakHashMap())

    @Synchronized
    fun add(call: T) {
        calls.add(call)
    }

    @Synchronized
    fun remove(call: T) {
        calls.remove(call)
    }

    @Synchronized
    override fun iterator(): Iterator<T> = ArrayList(calls).iterator()
}
