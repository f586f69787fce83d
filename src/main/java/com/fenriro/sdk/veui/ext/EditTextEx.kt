package com.fenriro.sdk.veui.ext

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * Starts editing the field: it takes the focus with the cursor at the end, and the keyboard shows.
 */
fun EditText.startEdit() {
    isFocusableInTouchMode = true
    requestFocus()
    setSelection(text?.length ?: 0)
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
        ?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * Ends editing the field: it gives up the focus and the keyboard hides.
 */
fun EditText.finishEdit() {
    clearFocus()
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
        ?.hideSoftInputFromWindow(windowToken, 0)
}
