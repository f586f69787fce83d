/*
 * Holds two range UUIDs, an availability flag and an effect provider, with data-class equality and
 * copy over all four fields.
 */
package com.fenriro.sdk.veui.data.transitions

import android.os.ParcelUuid
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProvider

data class TransitionData(
    val leftRangeId: ParcelUuid,
    val rightRangeId: ParcelUuid,
    val isAvailable: Boolean,
    val effectProvider: TransitionEffectProvider<EffectDrawable>
)
