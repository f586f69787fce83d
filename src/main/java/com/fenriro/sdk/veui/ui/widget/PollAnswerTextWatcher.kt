package com.fenriro.sdk.veui.ui.widget

import android.widget.EditText
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.ui.LimitTextWatcher

/**
 * Passes the poll answer line limit from resources to LimitTextWatcher.
 */
internal class PollAnswerTextWatcher(
    textField: EditText
) : LimitTextWatcher(textField, textField.context.resources.getInteger(R.integer.interaction_poll_answer_lines_limit)) {
    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        super.onTextChanged(text, start, before, count)
        // The field's own text, since the line limit above may have restored the previous one.
        weakOwner.get()?.run { applyTextSize(this.text) }
    }
}
