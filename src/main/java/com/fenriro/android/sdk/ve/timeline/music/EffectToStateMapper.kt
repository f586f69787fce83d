/*
 * Turns music effect updates into trimmer state. Invoking it with an effect builds a new
 * TrimmerData from the effect's fade, effect duration and volume, and sets it on the LiveData.
 */
package com.fenriro.android.sdk.ve.timeline.music

import androidx.lifecycle.MediatorLiveData
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.android.sdk.ve.timeline.trimmer.TrimmerData

class EffectToStateMapper(private val state: MediatorLiveData<TrimmerData>) : (EditorMusicEffect?) -> Unit {
    fun postEffect(effect: EditorMusicEffect?) {
        // A null effect leaves the current state unchanged.
        effect?.let {
            state.value = TrimmerData(
                it.fadeEffect,
                it.effectDurationMs,
                it.volume
            )
        }
    }

    override fun invoke(effect: EditorMusicEffect?) {
        postEffect(effect)
    }
}
