/*
 * Callback that passes false to the no-draft action when invoked.
 */
package com.fenriro.sdk.veui.ui.editor


internal class OnNextAskToSaveDeclined(private val noDraftAction: ((Boolean) -> Unit)) : Function0<Unit> {
    override fun invoke() = noDraftAction(false)
}
