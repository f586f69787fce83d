/*
 * A proceed callback whose body is empty, so calling it changes nothing.
 */
package com.fenriro.sdk.cameraui.ui

internal object ConfirmationDialogProceedAction : () -> Unit {
    override fun invoke() {
    }
}
