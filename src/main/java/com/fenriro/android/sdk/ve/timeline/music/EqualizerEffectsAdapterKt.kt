@file:JvmName("EqualizerEffectsAdapterKt")

package com.fenriro.android.sdk.ve.timeline.music

import androidx.recyclerview.widget.DiffUtil
import equalizer.EqEffectInfo

internal val DIFF_CALLBACK = object : DiffUtil.ItemCallback<EqEffectInfo>() {
    // Path plus title identify an effect. A change in checked state counts as a content change of
    // the same item, not a new item.
    override fun areItemsTheSame(oldItem: EqEffectInfo, newItem: EqEffectInfo): Boolean =
        oldItem.checkableEffect.effect.path == newItem.checkableEffect.effect.path
                && oldItem.checkableEffect.effect.title == newItem.checkableEffect.effect.title

    override fun areContentsTheSame(oldItem: EqEffectInfo, newItem: EqEffectInfo): Boolean = oldItem == newItem
}
