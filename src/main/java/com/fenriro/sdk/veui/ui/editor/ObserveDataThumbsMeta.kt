/*
 * Forwards each thumbnail metadata result from ThumbCollectorThread to the editor overlay view's
 * setThumbsMeta, unchanged.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

// Used by EditorFragment.observeData.
internal class ObserveDataThumbsMeta(
    private val binding: FragmentEditorBinding
) : Function1<ThumbCollectorThread.ResultVideoThumbsMeta, Unit> {
    override fun invoke(thumbsMeta: ThumbCollectorThread.ResultVideoThumbsMeta) {
        binding.editorOverlayView.setThumbsMeta(thumbsMeta)
    }
}
