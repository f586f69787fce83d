/*
 * Treats two effects as the same item when their arEffect name and id both match. Same-item pairs
 * that differ by == are rebound in place rather than removed and re-inserted.
 */
@file:JvmName("CheckableArEffectsAdapterKt")

package com.fenriro.sdk.core.ui

import androidx.recyclerview.widget.DiffUtil
import com.fenriro.sdk.core.effects.CheckableArEffect

internal val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CheckableArEffect>() {

    override fun areItemsTheSame(oldItem: CheckableArEffect, newItem: CheckableArEffect): Boolean {
        return oldItem.arEffect.let { old ->
            newItem.arEffect.let { new ->
                old.name == new.name && old.id == new.id
            }
        }
    }


    override fun areContentsTheSame(oldItem: CheckableArEffect, newItem: CheckableArEffect): Boolean {
        return oldItem == newItem
    }
}
