/*
 * Loads wave data for each effect that lacks it, one effect after another, and applies each loaded
 * effect to the model. Effects that already have wave data are skipped.
 */
package com.fenriro.android.sdk.ve.timeline.music

import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

internal class SetMusicEffectsCoroutine(
    private val effects: List<EditorMusicEffect>,
    private val model: MusicEditorViewModel
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        effects.filter { it.waveData == null }.forEach { effect ->
            val loadedEffect = model.getMusicEffectWithWaveData(effect)
            // Loading runs in the caller's context; only applying the effect switches to the main
            // dispatcher.
            withContext(CoroutineDispatcherProvider.main) {
                ApplyEffectCoroutine(model, loadedEffect).invoke()
            }
        }
    }
}
