/*
 * Builds timeline thumbnails for a TimeLineView. It opens the view's video, samples evenly spaced
 * frames, scales each frame to the view height and crops it, then posts the bitmaps to mainHandler
 * in a DispatchTask. The AtomicBoolean makes every run after the first return at once, and any
 * failure goes to the default uncaught exception handler.
 */
package app.trimmer2

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.util.LongSparseArray

import app.dispatch.DispatchTask
import app.executor.BackgroundExecutor

import com.obreza.video.edit.view.TimeLineView

import java.util.concurrent.atomic.AtomicBoolean

import threading.AppExecutors

import kotlin.math.ceil

class ThumbnailLoader(val trimmerView: TimeLineView, val viewWidth: Int) : Runnable {
    val started = AtomicBoolean()
    var done = false
    override fun run() {
        // runs at most once
        if (started.getAndSet(true)) return
        BackgroundExecutor.currentSerial.set(null)
        val w = viewWidth
        val t = trimmerView
        try {
            val bitmapList: LongSparseArray<Bitmap?> = LongSparseArray<Bitmap?>()
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(t.context, t.srcUri)
                // METADATA_KEY_DURATION is in milliseconds, so multiplying by 1000 gives the
                // microseconds that getFrameAtTime takes.
                val videoLengthInSecond = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                val duration = videoLengthInSecond.toLong() * 1000
                val height = t.viewHeight
                val bitmap: Bitmap? = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                val width = (bitmap!!.getWidth().toFloat() / bitmap.getHeight() * height).toInt() // scale image width to view height.

                var thumbNailCount = ceil(w.toFloat() / width).toInt() // thumbnail counts for fill the view
                // At least 11 frames are taken, and each crop is one eleventh of the view: a
                // 1100-pixel view gives 100-pixel crops.
                if (thumbNailCount < 11) thumbNailCount = 11
                val cropWidth: Int = w / 11
                val interval = duration / thumbNailCount
                for (i in 0..<thumbNailCount) {
                    var frameAtTime: Bitmap? = retriever.getFrameAtTime(i * interval, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                    if (frameAtTime != null) {
                        try {
                            frameAtTime = Bitmap.createScaledBitmap(frameAtTime, width, height, false) // scale image
                            frameAtTime = Bitmap.createBitmap(frameAtTime, 0, 0, cropWidth, frameAtTime.getHeight())
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // If scaling or cropping throws, the uncropped frame is still stored; a
                        // null frame leaves its index empty.
                        bitmapList.put(i.toLong(), frameAtTime)
                    }
                }
            } finally {
                retriever.release()
            }

            AppExecutors.mainHandler.postDelayed(DispatchTask(t, bitmapList, 14), 0L)
        } catch (e: Throwable) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e)
        }
    }
}
