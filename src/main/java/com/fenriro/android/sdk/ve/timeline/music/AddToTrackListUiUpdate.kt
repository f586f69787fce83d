/*
 * Hands the track effect, with its waveform loaded, to applyEffectIfValid.
 */
package com.fenriro.android.sdk.ve.timeline.music

import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect

internal fun MusicEditorViewModel.addToTrackListUiUpdate(effect: EditorMusicEffect) {
    applyEffectIfValid(effect)
}
