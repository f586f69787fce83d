/*
 * Turns the playback state into a single playing flag for the editor overlay view.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding
import com.fenriro.sdk.veui.ui.PlayState

// Used by EditorFragment.observeData.
internal class ObserveDataPlayState(
    private val binding: FragmentEditorBinding
) : Function1<PlayState, Unit> {
    override fun invoke(playState: PlayState) {
        // Only PAUSED and USER_TRACKING_TIMELINE give false; every other PlayState value is passed
        // as true.
        binding.editorOverlayView.changePlayState(!(playState == PlayState.PAUSED || playState == PlayState.USER_TRACKING_TIMELINE))
    }
}
