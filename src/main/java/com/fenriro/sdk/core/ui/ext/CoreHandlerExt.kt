/*
 * Posts the action on this Handler after delayMillis milliseconds.
 */
package com.fenriro.sdk.core.ui.ext

import android.os.Handler

fun Handler.postAfter(delayMillis: Long, action: () -> Unit) {
    postDelayed(
        {
            action()
        },
        delayMillis
    )
}
