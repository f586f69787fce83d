package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

// generated lambda from com.fenriro.sdk.veui.ui.editor.EditorFragment.observeRecommendedSoundsData, EditorFragment$observeRecommendedSoundsData$1$1$4
internal class ObserveRecommendedSoundsWave(
    private val binding: FragmentEditorBinding
) : Function1<List<Float>, Unit> {
    override fun invoke(wave: List<Float>) {
        // Waveform samples are passed as the emitted List<Float>, with no scaling or resampling
        // here.
        binding.editorOverlayView.setSoundWave(wave)
    }
}
