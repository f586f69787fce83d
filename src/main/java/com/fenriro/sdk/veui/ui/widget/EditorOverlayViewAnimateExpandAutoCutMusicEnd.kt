/*
 * Makes the editor surface container measure and draw again, then turns navigation-button clicks
 * back on.
 */
package com.fenriro.sdk.veui.ui.widget

import com.fenriro.sdk.veui.databinding.ViewEditorOverlayBinding

internal class EditorOverlayViewAnimateExpandAutoCutMusicEnd(
    private val binding: ViewEditorOverlayBinding,
    private val overlayView: EditorOverlayView,
) : Function0<Unit> {
    override fun invoke() {
        // requestLayout asks for a new measure and layout pass, and invalidate asks for a redraw
        // of the container.
        binding.editorSurfaceParentView.requestLayout()
        binding.editorSurfaceParentView.invalidate()
        overlayView.enableClicksOnNavigationButtons(true)
    }
}
