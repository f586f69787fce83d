/*
 * Invoking it calls the no-draft action with a false argument.
 */
package com.fenriro.sdk.veui.ui.editor


internal class OnNextDraftsDisabled(private val noDraftAction: ((Boolean) -> Unit)) : Function0<Unit> {
    override fun invoke() = noDraftAction(false)
}
