/*
 * Forwards each AdjustTrackData value from the view model to the editor overlay view's
 * setAdjustTrackData, unchanged.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

// Used by EditorFragment.observeRecommendedSoundsData.
internal class ObserveRecommendedSoundsAdjustTrack(
    private val binding: FragmentEditorBinding
) : Function1<EditorViewModel.AdjustTrackData, Unit> {
    override fun invoke(adjustTrackData: EditorViewModel.AdjustTrackData) {
        binding.editorOverlayView.setAdjustTrackData(adjustTrackData)
    }
}
