package com.fenriro.android.sdk.ve.timeline.music

import androidx.lifecycle.MediatorLiveData
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import volume.VolumeState

class EffectToStateMapper(private val state: MediatorLiveData<VolumeState>) : (EditorMusicEffect?) -> Unit {
    /**
     * A null effect is ignored and the current state stays unchanged.
     */
    fun postEffect(effect: EditorMusicEffect?) {
        effect?.let {
            // Copies only fade, duration and volume from the effect.
            state.value = VolumeState(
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
