package com.fenriro.sdk.cameraui.ui.widget

import androidx.recyclerview.widget.DiffUtil
import com.fenriro.sdk.cameraui.domain.CheckableSimpleGalleryResource

/**
 * Rows are matched by displayName alone, so two resources sharing a displayName are treated as the
 * same row.
 */
private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CheckableSimpleGalleryResource>() {

    override fun areItemsTheSame(
            oldItem: CheckableSimpleGalleryResource,
            newItem: CheckableSimpleGalleryResource
    ) = oldItem.data.displayName == newItem.data.displayName

    // Full equality, so a change in checked state counts as changed content and the row is
    // rebound.
    override fun areContentsTheSame(
            oldItem: CheckableSimpleGalleryResource,
            newItem: CheckableSimpleGalleryResource
    ) = oldItem == newItem
}
