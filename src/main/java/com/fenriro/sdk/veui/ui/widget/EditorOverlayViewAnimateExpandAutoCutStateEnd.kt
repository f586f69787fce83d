/*
 * Hides the auto-cut music panel but keeps its space. It then makes the editor surface container
 * lay out and redraw again, and turns navigation-button clicks back on.
 */
package com.fenriro.sdk.veui.ui.widget

import androidx.core.view.isInvisible
import com.fenriro.sdk.veui.databinding.ViewEditorOverlayBinding

internal class EditorOverlayViewAnimateExpandAutoCutStateEnd(
    private val binding: ViewEditorOverlayBinding,
    private val overlayView: EditorOverlayView,
) : Function0<Unit> {
    override fun invoke() {
        binding.editorAutoCutMusicParentView.isInvisible = true
        binding.editorSurfaceParentView.requestLayout()
        binding.editorSurfaceParentView.invalidate()
        overlayView.enableClicksOnNavigationButtons(true)
    }
}
