/*
 * A cancellation action that does nothing when invoked.
 */
package com.fenriro.sdk.veui.ui.editor

internal object NoOpCancellationAction : () -> Unit {
    override fun invoke() = Unit
}
