/*
 * Orders video effect providers alphabetically by the simple name of their runtime class, ignoring
 * package.
 */
package com.fenriro.sdk.veui.data

import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.effects.ve.VideoEffectProvider

class MaskEffectsComparator : Comparator<VideoEffectProvider<EffectDrawable>> {

    override fun compare(
        o1: VideoEffectProvider<EffectDrawable>,
        o2: VideoEffectProvider<EffectDrawable>
    ): Int {
        val o1Name = o1.javaClass.simpleName
        val o2Name = o2.javaClass.simpleName
        // Providers of the same class compare as equal.
        return o1Name.compareTo(o2Name)
    }
}
