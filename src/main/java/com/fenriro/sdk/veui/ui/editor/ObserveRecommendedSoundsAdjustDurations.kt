/*
 * Forwards each AdjustTrackDurations value from the view model to the editor overlay view's
 * setAdjustTrackDurations, unchanged.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

// Used by EditorFragment.observeRecommendedSoundsData.
internal class ObserveRecommendedSoundsAdjustDurations(
    private val binding: FragmentEditorBinding
) : Function1<EditorViewModel.AdjustTrackDurations, Unit> {
    override fun invoke(durations: EditorViewModel.AdjustTrackDurations) {
        binding.editorOverlayView.setAdjustTrackDurations(durations)
    }
}
