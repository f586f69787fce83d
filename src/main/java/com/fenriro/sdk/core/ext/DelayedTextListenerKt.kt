/*
 * Attaches a debounced text listener that reports the text after delayMs without further edits.
 */
package com.fenriro.sdk.core.ext

import android.widget.EditText

fun EditText.setDelayedTextListener(delayMs: Long, callback: (String) -> Unit) {
    addTextChangedListener(DelayedTextListener(delayMs, callback, this))
}
