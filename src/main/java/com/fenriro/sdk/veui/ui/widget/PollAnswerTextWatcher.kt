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
    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
        super.beforeTextChanged(text, start, count, after)
        (weakOwner.get() as EditText?)?.applyTextSize(text)
    }
}
