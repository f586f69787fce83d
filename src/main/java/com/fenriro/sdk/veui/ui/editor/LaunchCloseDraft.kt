/*
 * Closes the current draft, with an option to save it first.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.ve.effects.Effects

internal fun EditorViewModel.launchCloseDraft(
    update: Boolean
) {
    videoPlayer?.setEffects(Effects())
    videoPlayer?.setVideoRanges(emptyList())
    val reset = {
        effectsRepository.resetEffects()
        draftManager.resetPreviousDraft()
        _waitingState.value = EditorViewModel.WaitingState.DraftClosed
    }
    // When saving, reset runs in the serialization callback after updateCurrentDraft, so effects
    // are cleared only once the draft is updated.
    if (update) {
        serializeAllEffects {
            updateCurrentDraft()
            reset()
        }
    } else {
        reset()
    }
}
