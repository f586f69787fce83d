/*
 * Callback that calls the draft-update function with false when invoked.
 */
package com.fenriro.sdk.veui.ui.editor


internal class OnNextUpdateDraftAndExport(private val updateDraft: ((Boolean) -> Unit)) : Function0<Unit> {
    override fun invoke() = updateDraft(false)
}
