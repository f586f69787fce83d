/*
 * Wraps LiveData observation in lambdas, including one-shot and wait-for-change observers that
 * remove themselves; the observeForever-based ones must be called on the main thread.
 */
package com.fenriro.sdk.veui.ext

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

fun <T : Any?> LiveData<T>.observe(owner: LifecycleOwner, observer: (T) -> Unit) {
    observe(owner, Observer<T> {
        observer(it)
    })
}

fun <T : Any?> LiveData<T>.observeOnce(
    observer: (T) -> Unit = {},
) {
    // observeForever delivers an existing value right away, so the callback may fire with the
    // current value.
    observeForever(object : Observer<T> {
        override fun onChanged(data: T) {
            removeObserver(this)
            observer(data)
        }
    })
}

fun <T> LiveData<T>.reObserve(owner: LifecycleOwner, observer: Observer<T>) {
    // Removes every observer tied to owner, not just an earlier copy of this one.
    removeObservers(owner)
    observe(owner, observer)
}

fun <T> LiveData<T>.waitUntilChanged(
    oldValue: T,
    timeout: Long,
    onChanged: (newValue: T) -> Unit,
    onTimeout: () -> Unit
) {
    var isChanged = false
    val observer = object : Observer<T> {
        override fun onChanged(newValue: T) {
            // Values equal to oldValue, such as the current one sent on registration, are ignored.
            if (newValue != oldValue) {
                isChanged = true
                removeObserver(this)
                onChanged(newValue)
            }
        }
    }
    observeForever(observer)

    // Stop waiting and report a timeout if no change arrived in time
    val handler = Handler(Looper.getMainLooper())
    handler.postDelayed(
        object : Runnable {
            override fun run() {
                // isChanged keeps the timeout callback from firing after a change; the posted
                // runnable still runs but then does nothing.
                if (!isChanged) {
                    removeObserver(observer)
                    onTimeout()
                }
            }
        },
        timeout,
    )
}
