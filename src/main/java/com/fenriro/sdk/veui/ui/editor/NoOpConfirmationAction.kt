/*
 * A confirmation action that does nothing when invoked.
 */
package com.fenriro.sdk.veui.ui.editor

internal object NoOpConfirmationAction : () -> Unit {
    override fun invoke() = Unit
}
