/*
 * Tells a RecyclerView DiffUtil how gallery resources compare across list updates. Rows are
 * matched by source URI, redrawn when album or validation result differs, and given a payload when
 * validation changed.
 */
package com.fenriro.sdk.gallery.ui

import androidx.recyclerview.widget.DiffUtil

import com.fenriro.sdk.gallery.data.GalleryResource

val DIFF_CALLBACK: DiffUtil.ItemCallback<GalleryResource> = object : DiffUtil.ItemCallback<GalleryResource>() {
    override fun areItemsTheSame(oldItem: GalleryResource, newItem: GalleryResource): Boolean {
        // Any two entries with equal URIs count as the same row, even if every other field
        // differs.
        return oldItem.sourceUri == newItem.sourceUri
    }

    override fun areContentsTheSame(oldItem: GalleryResource, newItem: GalleryResource): Boolean {
        // Only these two fields are compared, so changes to any other field do not trigger a
        // rebind.
        return oldItem.album == newItem.album
                && oldItem.validationResult == newItem.validationResult
    }

    override fun getChangePayload(oldItem: GalleryResource, newItem: GalleryResource): Any? {
        // DiffUtil calls this only when contents differ; a validation change passes the new item
        // as payload for a partial rebind, otherwise the default payload of null applies.
        return if (oldItem.validationResult == newItem.validationResult) {
            super.getChangePayload(oldItem, newItem)
        } else {
            newItem
        }
    }
}
