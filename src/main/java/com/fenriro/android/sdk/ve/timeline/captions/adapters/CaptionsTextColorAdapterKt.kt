/*
 * Compares color resource ids for the color list: an id is both the item's identity and its
 * contents.
 */
package com.fenriro.android.sdk.ve.timeline.captions.adapters

import androidx.recyclerview.widget.DiffUtil

internal val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Int>() {
    override fun areItemsTheSame(oldItem: Int, newItem: Int): Boolean = oldItem == newItem

    override fun areContentsTheSame(oldItem: Int, newItem: Int): Boolean =
        oldItem == newItem
}
