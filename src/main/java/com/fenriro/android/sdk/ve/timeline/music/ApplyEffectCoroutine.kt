/*
 * Wraps one music effect so that invoking the object passes it to the model's applyEffectIfValid.
 */
package com.fenriro.android.sdk.ve.timeline.music

import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect

internal class ApplyEffectCoroutine(
    private val model: MusicEditorViewModel,
    private val effect: EditorMusicEffect
) {
    operator fun invoke() {
        model.applyEffectIfValid(effect)
    }
}
