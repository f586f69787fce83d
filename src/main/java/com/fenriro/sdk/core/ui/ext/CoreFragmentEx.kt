/*
 * Fragment helpers for finding a callback in the parent fragment or host, and for running code
 * only once started.
 */
package com.fenriro.sdk.core.ui.ext

import android.util.Log
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

inline fun <reified T> Fragment.getCallbackOrNull(): T? {
    // The parent fragment is checked before the host context; if neither matches, the call logs
    // and returns null.
    if (parentFragment is T) {
        return parentFragment as T
    }

    if (context !is T) {
        Log.wtf(
            this::class.java.simpleName,
            if (context == null) "Fragment not attached to host" else "Can not get ${T::class.java.simpleName} callback"
        )
        return null
    }

    return context as T
}

fun Fragment.whenStarted(block: () -> Unit) {
    // Below STARTED the block is dropped, not deferred.
    if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
        block()
    }
}
