package com.fenriro.sdk.ve.thumbs

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import android.util.Log

/**
 * Delivers the collector thread's results to [consumer] on the main thread.
 */
class VideoThumbsMessageHandler(consumer: VideoThumbsMessageConsumer) :
    Handler(Looper.getMainLooper()), VideoThumbsMessageSender {

    @Volatile
    private var consumer: VideoThumbsMessageConsumer? = consumer

    override fun sendVideoThumbsMeta(meta: ThumbCollectorThread.ResultVideoThumbsMeta) {
        post { consumer?.handleVideoThumbsMeta(meta) }
    }

    override fun sendThumbnails(thumbnails: Map<ParcelUuid, List<Bitmap?>>) {
        // A snapshot, as the thread goes on filling its own lists. Slots not collected yet stay
        // null so that every thumbnail keeps its index.
        @Suppress("UNCHECKED_CAST")
        val data = thumbnails.mapValues { (_, bitmaps) -> bitmaps.toList() } as Map<ParcelUuid, List<Bitmap>>
        post { consumer?.handleThumbnails(data) }
    }

    override fun sendError(error: Throwable) {
        // Consumers take no errors: the thumbnails that failed stay empty.
        Log.w(TAG, "Thumbnails collection failed", error)
    }

    override fun dispose() {
        consumer = null
        removeCallbacksAndMessages(null)
    }

    private companion object {
        const val TAG = "VideoThumbsMessages"
    }
}
