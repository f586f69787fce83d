/*
 * Adds a built voice record effect through addEffect, unchanged.
 */
package com.fenriro.android.sdk.ve.timeline.music

import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect

internal fun MusicEditorViewModel.addVoiceRecordEffectAction(effect: EditorMusicEffect) {
    addEffect(effect)
}
