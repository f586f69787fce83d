/*
 * Runs a block at once, and only if the relevant lifecycle has reached the given state; otherwise
 * nothing happens.
 */
package com.fenriro.sdk.core.ext

import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.findViewTreeLifecycleOwner

fun View.whenStateAtLeast(
    state: Lifecycle.State,
    block: () -> Unit,
) {
    if (findViewTreeLifecycleOwner()?.lifecycle?.currentState?.isAtLeast(state) == true) {
        block()
    }
}

fun Fragment.whenStateAtLeast(
    state: Lifecycle.State,
    block: () -> Unit,
) {
    // Checked first because viewLifecycleOwner throws when the fragment has no view.
    if (view != null) {
        if (viewLifecycleOwner.lifecycle.currentState.isAtLeast(state)) {
            block()
        }
    }
}
