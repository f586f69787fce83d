/*
 * Undoes any edit that makes the EditText wrap past limit lines. The text is snapshotted before
 * each change and restored if the new line count is too high. The field is held weakly.
 */
package com.fenriro.sdk.veui.ui

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import java.lang.ref.WeakReference

/**
 * @LimitTextWatcher
 * restrict the number of lines edittext {@param weakOwner} can hold.
 */

open class LimitTextWatcher(owner: EditText, private val limit: Int = 1) : TextWatcher {

    private var lastValue = ""
    val weakOwner: WeakReference<EditText> = WeakReference(owner)

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        lastValue = s.toString()
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        val editText = weakOwner.get()
        if (editText!=null && editText.lineCount > limit) {
            // Caret goes one left of its post-edit spot, clamped to the restored length: caret 10
            // on restored 9-char text gives 9.
            val selection = editText.selectionStart - 1
            val array = lastValue.toCharArray()
            editText.setText(array, 0, lastValue.length)
            editText.setSelection(if (selection >= editText.length()) editText.length() else selection)
        }
    }

    override fun afterTextChanged(s: Editable?) {
        //nothing
    }
}
