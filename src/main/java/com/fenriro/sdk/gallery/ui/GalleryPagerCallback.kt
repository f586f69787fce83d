/*
 * Lets gallery pages ask their pager host to toggle, clear or check selected resources, and tell
 * it which page is current.
 */
package com.fenriro.sdk.gallery.ui

import com.fenriro.sdk.gallery.data.GalleryResource

internal interface GalleryPagerCallback {
    fun changeSelection(resource: GalleryResource)
    fun clearSelections(resources: List<GalleryResource>? = null)
    fun isSelected(item: GalleryResource): Boolean
    fun setCurrentPage(page: GalleryPage)
}
