/*
 * Reacts to interaction-on-video events by opening the overlay's text editor and then notifying
 * the fragment's action callback.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.veui.databinding.FragmentEditorBinding
import com.fenriro.sdk.veui.domain.InteractionOnVideoType

// Used by EditorFragment.observeData.
internal class ObserveDataInteractionOnVideo(
    private val binding: FragmentEditorBinding,
    private val fragment: EditorFragment
) : Function1<Event<out InteractionOnVideoType>, Unit> {
    override fun invoke(event: Event<out InteractionOnVideoType>) {
        // Only whether contentIfNotHandled is non-null matters here; the InteractionOnVideoType
        // value itself is never used.
        if (event.contentIfNotHandled != null) {
            binding.editorOverlayView.onShowTextEditor()
            // If actionCallback is null, the text editor still opens but no callback runs.
            fragment.actionCallback?.onEditorAddInteractionOnVideo()
        }
    }
}
