package com.fenriro.sdk.veui.ui.editor


internal class OnNextNoDraftAction5(private val noDraftAction: ((Boolean) -> Unit)) : Function0<Unit> {
    /**
     * Always passes false; noDraftAction is the only captured state.
     */
    override fun invoke() = noDraftAction(false)
}
