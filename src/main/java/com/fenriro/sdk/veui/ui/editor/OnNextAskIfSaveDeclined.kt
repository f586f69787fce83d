/*
 * Callback that calls the no-draft action with false when invoked.
 */
package com.fenriro.sdk.veui.ui.editor


internal class OnNextAskIfSaveDeclined(private val noDraftAction: ((Boolean) -> Unit)) : Function0<Unit> {
    override fun invoke() =  noDraftAction(false)
}
