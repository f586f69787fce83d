/*
 * Converts a mixed list of gallery resources into image or video resources. Each function keeps
 * only items of its own kind and maps each kept item's source URI and album name into a new
 * resource, with fixed default values for every other field.
 */
package com.fenriro.sdk.gallery.ext

import android.net.Uri
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.media.gallery.Picture
import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource
import com.fenriro.sdk.core.media.gallery.Video
import com.fenriro.sdk.core.ui.Speed
import com.fenriro.sdk.gallery.data.ImageGalleryResource
import com.fenriro.sdk.gallery.data.VideoGalleryResource

fun List<SimpleGalleryResource>.toImageResources(): List<ImageGalleryResource> {
    // Items that are not Picture are dropped, so an all-video or empty list gives an empty result;
    // kept items stay in their original order.
    return filterIsInstance<Picture>().map { image ->
        ImageGalleryResource(image.sourceUri, image.albumName, 0, 0, "", null)
    }
}

fun List<SimpleGalleryResource>.toVideoResources(): List<VideoGalleryResource> {
    return filterIsInstance<Video>().map { video ->
        VideoGalleryResource(
            video.duration, Speed.X1.value, video.sourceUri, video.albumName, 0, 0, "",
            0L, 0L, Rotation.ROTATION_0, null, VideoSourceType.GALLERY, null, false, Uri.EMPTY, 0.0F, true
        )
    }
}
