/*
 * Lets DiffUtil treat two library items as the same row when their titles match, and as unchanged
 * only when both title and cover URL are equal.
 */
package com.fenriro.sdk.audiobrowser.data.musicLibrary

import androidx.recyclerview.widget.DiffUtil

internal class MusicLibraryItemDiffCallback : DiffUtil.ItemCallback<MusicLibraryItem>() {

    override fun areItemsTheSame(
        oldItem: MusicLibraryItem,
        newItem: MusicLibraryItem,
    ): Boolean = oldItem.title == newItem.title

    override fun areContentsTheSame(
        oldItem: MusicLibraryItem,
        newItem: MusicLibraryItem,
    ): Boolean = oldItem == newItem
}
