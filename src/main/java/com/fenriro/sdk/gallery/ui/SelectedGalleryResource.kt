package com.fenriro.sdk.gallery.ui

import com.fenriro.sdk.gallery.data.GalleryResource

/**
 * The same resource at different indices counts as equal, so sets and distinct() keep only one.
 */
data class SelectedGalleryResource(
    val resource: GalleryResource,
    val selectedIndex: Int
) {

    // Equality and hash depend on the resource only; selectedIndex is ignored
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SelectedGalleryResource) return false
        return resource == other.resource
    }

    override fun hashCode(): Int = resource.hashCode()
}
