/*
 * Tells the effect list which rows are the same effect, matching on path and title. It rebinds a
 * matched row in place when equals reports that its contents differ.
 */
@file:JvmName("EqualizerEffectsAdapterKt")

package com.fenriro.android.sdk.ve.timeline.music

import androidx.recyclerview.widget.DiffUtil
import com.fenriro.android.sdk.ve.timeline.equalizer.EqualizerEffectItem

internal val DIFF_CALLBACK = object : DiffUtil.ItemCallback<EqualizerEffectItem>() {
    // Two items with the same path but different titles count as different effects and are removed
    // and inserted rather than rebound.
    override fun areItemsTheSame(oldItem: EqualizerEffectItem, newItem: EqualizerEffectItem): Boolean =
        oldItem.data.effect.path == newItem.data.effect.path
                && oldItem.data.effect.title == newItem.data.effect.title

    override fun areContentsTheSame(oldItem: EqualizerEffectItem, newItem: EqualizerEffectItem): Boolean = oldItem == newItem
}
