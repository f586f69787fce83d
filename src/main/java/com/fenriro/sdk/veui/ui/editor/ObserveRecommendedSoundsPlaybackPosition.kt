/*
 * Passes each Long track playback position it receives to the editor overlay view's
 * setTrackPlaybackPosition.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

// Used by EditorFragment.observeRecommendedSoundsData.
internal class ObserveRecommendedSoundsPlaybackPosition(
    private val binding: FragmentEditorBinding
) : Function1<Long, Unit> {
    override fun invoke(position: Long) {
        binding.editorOverlayView.setTrackPlaybackPosition(position)
    }
}
