/*
 * Passes each list of Float wave values it receives to the editor overlay view's setSoundWave.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

// Used by EditorFragment.observeRecommendedSoundsData.
internal class ObserveRecommendedSoundsWave(
    private val binding: FragmentEditorBinding
) : Function1<List<Float>, Unit> {
    override fun invoke(wave: List<Float>) {
        binding.editorOverlayView.setSoundWave(wave)
    }
}
