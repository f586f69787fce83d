/*
 * Contract a gallery page implements so its host can load an album, route back presses, pass the
 * bottom inset and push the current selections.
 */
package com.fenriro.sdk.gallery.ui

import androidx.annotation.Px
import com.fenriro.sdk.gallery.data.Album

interface GalleryPage {

    fun onRequestList(album: Album)

    fun onHandleBackPressed(): Boolean

    fun onHandleLayoutChanges(@Px bottomInset: Int)

    fun onUpdateSelections(selections: List<SelectedGalleryResource>)
}
