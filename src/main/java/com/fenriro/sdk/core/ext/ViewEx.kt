/*
 * View helpers that let code set EditText text without firing its own user-change callback.
 * setTextWithoutTriggeringTextWatcher sets the view's tag around setText, and the watcher from
 * afterTextChangedByUser ignores changes while the tag is set.
 */
package com.fenriro.sdk.core.ext

import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

inline fun EditText.afterTextChangedByUser(
    crossinline afterTextChanged: (String) -> Unit
) {
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // Any non-null tag suppresses the callback, so a tag set elsewhere on this view also
            // silences it.
            if (tag == null) {
                afterTextChanged.invoke(s.toString())
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) =
            Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) =
            Unit
    })
}

val View.locationRect: Rect
    get() {
        var loc = IntArray(2)
        this.getLocationOnScreen(loc)
        // Screen coordinates: a 100x50 view at (10, 20) gives Rect(10, 20, 110, 70).
        return Rect(loc[0], loc[1], loc[0] + getWidth(), loc[1] + getHeight())
    }

fun Context.hideKeyboard(view: View) {
    val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

fun EditText.setTextWithoutTriggeringTextWatcher(text: CharSequence?) {
    tag = text
    setText(text)
    tag = null
}
