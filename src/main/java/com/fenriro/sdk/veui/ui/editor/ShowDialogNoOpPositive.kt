/*
 * A shared callback taking no arguments that does nothing and returns Unit.
 */
package com.fenriro.sdk.veui.ui.editor

internal object ShowDialogNoOpPositive : Function0<Unit> {
    override fun invoke() = Unit
}
