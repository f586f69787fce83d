/*
 * Hides the editor options only when show is false; when show is true, invoking it does nothing.
 */
package com.fenriro.sdk.veui.ui.widget

internal class EditorOverlayViewAnimateControlsHide(
    private val show: Boolean,
    private val overlayView: EditorOverlayView,
) : Function0<Unit> {
    override fun invoke() {
        if (!show) {
            overlayView.showEditorOptions(false)
        }
    }
}
