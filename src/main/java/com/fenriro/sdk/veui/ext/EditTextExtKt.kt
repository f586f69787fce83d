/*
 * Switches an EditText into editing and back; finishing keeps its focus and enabled state.
 */
package com.fenriro.sdk.veui.ext

import android.widget.EditText

fun EditText.startEdit() {
    isEnabled = true
    isCursorVisible = true
    requestFocus()
}

fun EditText.finishEdit() {
    isCursorVisible = false
    hint = ""
    clearComposingText()
}
