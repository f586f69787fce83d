package com.fenriro.sdk.ve.thumbs

import android.graphics.Bitmap
import android.os.ParcelUuid

interface VideoThumbsMessageConsumer {
    fun handleVideoThumbsMeta(result: ThumbCollectorThread.ResultVideoThumbsMeta)

    /** Each list holds a video's thumbnails by index; slots not collected yet are null. */
    fun handleThumbnails(data: Map<ParcelUuid, List<Bitmap>>)
}
