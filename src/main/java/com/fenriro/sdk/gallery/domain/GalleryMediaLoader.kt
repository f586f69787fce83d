/*
 * Declares how the gallery reads device media: albums filtered by media types, all images, all
 * videos, or resources of chosen types, plus the notification method onMediaContentChanged.
 */
package com.fenriro.sdk.gallery.domain

import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.gallery.data.Album
import com.fenriro.sdk.gallery.data.GalleryResource
import com.fenriro.sdk.gallery.data.ImageGalleryResource
import com.fenriro.sdk.gallery.data.VideoGalleryResource

/**
 * The device's images and videos as the gallery shows them.
 */
interface GalleryMediaLoader {
    fun loadAlbums(parentAlbumTitle: String, mediaTypes: Collection<MediaType>): List<Album>

    fun loadGalleryImages(): List<ImageGalleryResource>

    fun loadGalleryVideos(): List<VideoGalleryResource>

    fun loadGalleryMediaData(mediaTypes: Collection<MediaType>): List<GalleryResource>

    fun onMediaContentChanged()
}
