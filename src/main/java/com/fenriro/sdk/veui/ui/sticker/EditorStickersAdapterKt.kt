package com.fenriro.sdk.veui.ui.sticker

import androidx.recyclerview.widget.DiffUtil

internal val DIFF_CALLBACK = object : DiffUtil.ItemCallback<StickerStatus>() {
    // Compares by identity, so equal but distinct instances count as different items.
    override fun areItemsTheSame(oldItem: StickerStatus, newItem: StickerStatus) = oldItem === newItem
    override fun areContentsTheSame(oldItem: StickerStatus, newItem: StickerStatus) = oldItem == newItem
}
