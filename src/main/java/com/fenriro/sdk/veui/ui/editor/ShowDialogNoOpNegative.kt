package com.fenriro.sdk.veui.ui.editor

/**
 * The same do-nothing callback, as a separate object from ShowDialogNoOpPositive.
 */
internal object ShowDialogNoOpNegative : Function0<Unit> {
    override fun invoke() = Unit
}
