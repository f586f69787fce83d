/*
 * Resets the editor overlay, reading the binding from the fragment when invoked.
 */
package com.fenriro.sdk.veui.ui.editor

internal class OverlayResetAction(
    private val fragment: EditorFragment,
) : () -> Unit {
    override fun invoke() {
        with(fragment.binding) {
            editorOverlayView.reset()
        }
    }
}
