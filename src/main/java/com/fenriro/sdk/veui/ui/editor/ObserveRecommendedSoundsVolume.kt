/*
 * Forwards each set of advanced audio volume parameters for recommended sounds to the editor
 * overlay view, without changing them.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

// Used by EditorFragment.observeRecommendedSoundsData.
internal class ObserveRecommendedSoundsVolume(
    private val binding: FragmentEditorBinding
) : Function1<AdvancedAudioVolumeParams, Unit> {
    override fun invoke(volumeParams: AdvancedAudioVolumeParams) {
        binding.editorOverlayView.setRecommendedSoundsVolume(volumeParams)
    }
}
