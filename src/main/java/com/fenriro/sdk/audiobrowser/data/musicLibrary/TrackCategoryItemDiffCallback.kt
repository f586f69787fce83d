/*
 * Lets DiffUtil match track categories by title alone, so two categories with one title count as
 * one row, and treat matched rows as unchanged only when TrackCategory's equals holds.
 */
package com.fenriro.sdk.audiobrowser.data.musicLibrary

import androidx.recyclerview.widget.DiffUtil

import com.fenriro.sdk.audiobrowser.domain.TrackCategory

internal class TrackCategoryItemDiffCallback : DiffUtil.ItemCallback<TrackCategory>() {

    override fun areItemsTheSame(
        oldItem: TrackCategory,
        newItem: TrackCategory,
    ): Boolean = oldItem.title == newItem.title

    override fun areContentsTheSame(
        oldItem: TrackCategory,
        newItem: TrackCategory,
    ): Boolean = oldItem == newItem
}
