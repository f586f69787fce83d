/*
 * Shows the editor options only when show is true; when show is false, invoking it does nothing.
 */
package com.fenriro.sdk.veui.ui.widget

internal class EditorOverlayViewAnimateControlsShow(
    private val show: Boolean,
    private val overlayView: EditorOverlayView,
) : Function0<Unit> {
    override fun invoke() {
        if (show) {
            overlayView.showEditorOptions(true)
        }
    }
}
