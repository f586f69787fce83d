package com.fenriro.android.sdk.ve.timeline.equalizer

import com.fenriro.sdk.core.effects.CheckableEffect

/**
 * One entry of the equalizer row: "None" or an equalizer, checked when it is the track's.
 */
data class EqualizerEffectItem(
    val id: EqualizerEffectId,
    val data: CheckableEffect
)

sealed class EqualizerEffectId {
    /** The entry that turns the equalizer off. */
    object None : EqualizerEffectId()

    /** An equalizer, by its filter graph. */
    data class Filter(val filterGraph: String) : EqualizerEffectId()
}
