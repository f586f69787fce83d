/*
 * Passes the auto-cut flag and optional draft to the fragment's action callback, doing nothing
 * when none is set.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.data.Draft

internal class NextCallbackInvoker(
    private val fragment: EditorFragment,
) : (Boolean, Draft?) -> Unit {
    override fun invoke(autoCutNextClick: Boolean, draft: Draft?) {
        fragment.actionCallback?.onEditorNext(autoCutNextClick, draft)
    }
}
