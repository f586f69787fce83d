/*
 * Adds a new track effect to the timeline through addEffect, unchanged.
 */
package com.fenriro.android.sdk.ve.timeline.music

import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect

internal fun MusicEditorViewModel.addToTrackListEffectAction(effect: EditorMusicEffect) {
    addEffect(effect)
}
