/*
 * Tells DiffUtil how to match category rows across two list versions and when a matched row needs
 * rebinding.
 */
package com.fenriro.sdk.audiobrowser.data.musicLibrary

import androidx.recyclerview.widget.DiffUtil

internal class CategoryItemDiffCallback : DiffUtil.ItemCallback<MusicLibraryData.Category>() {
    override fun areItemsTheSame(
        oldItem: MusicLibraryData.Category,
        newItem: MusicLibraryData.Category
    ) = oldItem.trackCategory.id == newItem.trackCategory.id

    /**
     * Called only for pairs matched by id, and compares the whole wrapper.
     */
    override fun areContentsTheSame(
        oldItem: MusicLibraryData.Category,
        newItem: MusicLibraryData.Category
    ) = oldItem == newItem
}
