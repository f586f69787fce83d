/*
 * Passes each GlViewport it receives to the editor overlay view's setScreenViewport.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

// Used by EditorFragment.observeData.
internal class ObserveDataScreenViewport(
    private val binding: FragmentEditorBinding
) : Function1<GlViewport, Unit> {
    override fun invoke(viewport: GlViewport) {
        binding.editorOverlayView.setScreenViewport(viewport)
    }
}
