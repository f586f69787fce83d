package com.fenriro.sdk.veui.ui.editor

/**
 * The same do-nothing callback, as a separate object from ShowDialogNoOp1.
 */
internal object ShowDialogNoOp2 : Function0<Unit> {
    override fun invoke() = Unit
}
