package com.fenriro.sdk.ve.thumbs

import android.graphics.Bitmap
import android.os.ParcelUuid

/**
 * Carries the collector thread's results to their consumer.
 */
interface VideoThumbsMessageSender {
    fun sendVideoThumbsMeta(meta: ThumbCollectorThread.ResultVideoThumbsMeta)

    fun sendThumbnails(thumbnails: Map<ParcelUuid, List<Bitmap?>>)

    fun sendError(error: Throwable)

    /** Nothing is delivered after this. */
    fun dispose()
}
