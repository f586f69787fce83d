/*
 * Updates the overlay's music list from each auto-cut music state and scrolls it to the top when
 * the accompanying scroll event asks for it.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

// Used by EditorFragment.observeRecommendedSoundsData.
internal class ObserveRecommendedSoundsState(
    private val binding: FragmentEditorBinding
) : Function1<EditorViewModel.AutoCutMusicStateWithScroll, Unit> {
    override fun invoke(state: EditorViewModel.AutoCutMusicStateWithScroll) {
        binding.editorOverlayView.setMusicList(state.autoCutMusicState)
        // Comparing with true makes null and false content take the same no-scroll branch.
        if (state.needToScrollEvent.contentIfNotHandled == true) {
            binding.editorOverlayView.setMusicListAndScrollToTop(state.autoCutMusicState)
        } else {
            binding.editorOverlayView.setMusicList(state.autoCutMusicState)
        }
    }
}
