/*
 * Makes the editor surface container lay out and redraw again, then turns navigation-button clicks
 * back on after the visual effects panel opens.
 */
package com.fenriro.sdk.veui.ui.widget

import com.fenriro.sdk.veui.databinding.ViewEditorOverlayBinding

internal class EditorOverlayViewAnimateExpandVisualEffectsEnd(
    private val binding: ViewEditorOverlayBinding,
    private val overlayView: EditorOverlayView,
) : Function0<Unit> {
    override fun invoke() {
        binding.editorSurfaceParentView.requestLayout()
        binding.editorSurfaceParentView.invalidate()
        overlayView.enableClicksOnNavigationButtons(true)
    }
}
