/*
 * Collects video thumbnails on a worker thread and sends them on through a message sender.
 * setRequestParams derives how many thumbs each video gets from its duration and the config,
 * resizes the shared thumbnail map and passes per-video params to the workers. Collect calls turn
 * requested time ranges into thumb index ranges and ask each worker in turn until one succeeds.
 * Workers report each bitmap through the callback, which stores it by uuid and index and resends
 * the whole map. postRunClear destroys the workers and drops the meta, so setRequestParams must
 * run again before anything is collected.
 */
package com.fenriro.sdk.ve.thumbs

import android.content.Context
import android.graphics.Bitmap
import android.os.ParcelUuid
import android.util.Log
import androidx.annotation.FloatRange
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.ext.containedIn
import com.fenriro.sdk.core.threads.BaseWorkThread
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.min

class ThumbCollectorThread(
    private val context: Context,
    private val sender: VideoThumbsMessageSender
) : BaseWorkThread<ThumbCollectorHandler>(TAG) {

    /**
     * Checked between workers in the collect loop; volatile so a stop set from another thread is
     * seen here.
     */
    @Volatile
    private var stopRequested = false
    /**
     * While true, stopCollection returns at once, so first-frame collection cannot be stopped by
     * it.
     */
    private var isFirstFrameCollectionInProgress = false
    /**
     * Null before setRequestParams and after postRunClear; collect calls return early while it is
     * null.
     */
    private var calculatedMeta: ResultVideoThumbsMeta? = null

    /**
     * Last params set; shouldUpdateParams compares new params against it.
     */
    @Volatile
    private var thumbRequestParams: ThumbRequestParams? = null
    private var workers: List<ThumbCollectorWorker> = emptyList()
    /**
     * An identical index request is skipped. stopCollection clears this so the same request can
     * run again.
     */
    private var previousCollectedIndices: List<IntRange> = emptyList()
    /**
     * One slot per thumb for each uuid, null until filled. Insertion order follows the video order
     * in the meta.
     */
    private var collectedThumbnails: LinkedHashMap<ParcelUuid, MutableList<Bitmap?>> = LinkedHashMap()

    private val workerCallback = object : ThumbCollectorWorkerCallback {
        override fun handleThumbnailResult(uuid: ParcelUuid, index: Int, bitmap: Bitmap?) {
            Log.d(TAG, "handleThumbnailResult $uuid $index")
            this@ThumbCollectorThread.handleThumbnailResult(uuid, index, bitmap)
        }
    }

    internal fun setRequestParams(params: ThumbRequestParams) {
        thumbRequestParams = params

        // The map is resized before workers get new params, so results for the new layout find
        // slots.
        calculatedMeta = params.calculateMeta()
            .also { meta ->
                updateThumbnailsList(meta)
                sender.sendVideoThumbsMeta(meta)
                Log.d(TAG, "meta: $meta")
            }

        // Workers are created once and reused across param changes; postRunClear empties the list
        // so they are rebuilt.
        if (workers.isEmpty()) {
            workers = createThumbWorkers()
        }

        // Pairs requests with meta by position; both lists have equal length because the meta is
        // mapped from the same requests.
        val videoParams: List<ThumbSingleVideoParams> = params.videoRequestParams.zip(calculatedMeta!!.videoRangesThumbsMeta)
            .map { (videoParams, videoMeta) ->
                ThumbSingleVideoParams(videoMeta, videoParams)
            }
        workers.forEach {
            it.setParams(params.config, videoParams)
        }
    }

    private fun ThumbRequestParams.calculateMeta(): ResultVideoThumbsMeta {
        val config = this.config

        val totalVideosDurationMicroSec: Long = videoRequestParams.sumOf { singleVideoParams ->
            TimeUnit.MILLISECONDS.toMicros(
                singleVideoParams.videoTimeRangeMs.endInclusive - singleVideoParams.videoTimeRangeMs.start
            )
        }
        val durationMaxAcceptedMicroSec: Long = TimeUnit.MILLISECONDS.toMicros(config.maxTotalDurationMs)
        // With fillEntireScreen, one screen spans the total duration capped at the maximum;
        // otherwise it always spans the maximum, so short videos fill only part of it.
        val durationScreenScaleMicroSec: Long = if (config.fillEntireScreen) min(totalVideosDurationMicroSec,
            durationMaxAcceptedMicroSec) else durationMaxAcceptedMicroSec

        // Example: maxTotalDurationMs 10000 and numPerScreen 10 give 1,000,000 µs per thumb.
        val durationPerThumbMicroSec: Double = durationScreenScaleMicroSec / config.numPerScreen.toDouble()

        val videoRangesThumbsMeta: List<ResultVideoThumbsMeta.SingleVideoRangeThumbsMeta> = videoRequestParams.map { params ->
            val durationMicroSec: Long = TimeUnit.MILLISECONDS.toMicros(
                params.videoTimeRangeMs.endInclusive - params.videoTimeRangeMs.start
            )
            // Example at 1,000,000 µs per thumb: 2500 ms gives 2.5, so 3 thumbs with remainder
            // 0.5; 3000 ms gives 3.0, so 3 thumbs with remainder 1.0.
            val thumbsCount: Double = durationMicroSec / durationPerThumbMicroSec
            ResultVideoThumbsMeta.SingleVideoRangeThumbsMeta(
                uuid = params.uuid,
                startOnSourceMicroSec = TimeUnit.MILLISECONDS.toMicros(params.videoTimeRangeMs.start),
                durationMicroSec = durationMicroSec,
                thumbsCount = ceil(thumbsCount).toInt(),
                rotation = params.rotation,
                lastThumbRemainderPart = (thumbsCount % 1) // decimal part
                    .let {
                        // a whole number of thumbs leaves a full last thumb
                        if (it == 0.0) 1.0 else it
                    },
            )
        }

        val thumbsCount: Int = videoRangesThumbsMeta.fold(0) { acc, videoMeta -> acc + videoMeta.thumbsCount }

        return ResultVideoThumbsMeta(totalVideosDurationMicroSec, thumbsCount, videoRangesThumbsMeta, durationScreenScaleMicroSec)
    }

    private fun createThumbWorkers(): List<ThumbCollectorWorker> {
        return listOf(
            FFmpegThumbCollector(context, workerCallback)
        )
    }

    internal fun stopCollection() {
        if (isFirstFrameCollectionInProgress) {
            return
        }
        Log.d(TAG, "stopCollection")
        // Makes the running collect loop skip the remaining workers.
        stopRequested = true
        previousCollectedIndices = emptyList()
        workers.forEach(ThumbCollectorWorker::stop)
    }

    internal fun collectAll() {
        // Nothing is collected until setRequestParams has produced meta.
        val meta = calculatedMeta ?: return
        // each range starts at 0 and covers the whole video
        val rangesTimesMs = meta.videoRangesThumbsMeta.map { thumbData ->
            LongRange(0, thumbData.durationMicroSec)
        }
        collectVideoRangeMs(rangesTimesMs)
    }

    internal fun collectFirstFrames() {
        Log.d(TAG, "Collect first frames")
        isFirstFrameCollectionInProgress = true
        // takeWhile stops at the first worker that succeeds, so the result holds only the workers
        // that failed before it. Interruption also ends the loop early without counting as
        // failure.
        val failedWorkers = workers.takeWhile { worker ->
            !isInterrupted && !worker.collectFirstFrames()
        }
        // An error is sent only when every worker failed, which includes an empty worker list.
        if (failedWorkers.size == workers.size) {
            sender.sendError(IOException("Cannot collect part of thumbs"))
        }
        isFirstFrameCollectionInProgress = false
        Log.d(TAG, "First frames collected, failed: ${failedWorkers.size}")
    }

    internal fun collectVideoRangeMs(rangesMs: List<LongRange>) {
        // A new request clears an earlier stop so it can run.
        stopRequested = false
        isFirstFrameCollectionInProgress = false
        val meta = calculatedMeta ?: return
        val thumbsIndices = getThumbsIndicesFromTime(meta, rangesMs)
        if (previousCollectedIndices == thumbsIndices) {
            return
        }
        previousCollectedIndices = thumbsIndices
        Log.d(TAG, "Collect indices $thumbsIndices")
        val failedWorkers = workers.takeWhile { worker ->
            !stopRequested && !isInterrupted && !worker.collect(thumbsIndices)
        }
        if (failedWorkers.size == workers.size) {
            sender.sendError(IOException("Cannot collect part of thumbs"))
        }
        Log.d(TAG, "Collected, failed: ${failedWorkers.size}")
    }

    override fun postRunClear() {
        Log.d(TAG, "postRunClear")
        workers.forEach(ThumbCollectorWorker::destroy)
        workers = emptyList()
        calculatedMeta = null
    }

    private fun getThumbsIndicesFromTime(
        meta: ResultVideoThumbsMeta,
        rangeTimesMs: List<LongRange>
    ): List<IntRange> {
        val videoRangeMeta = meta.videoRangesThumbsMeta
        // If the range count differs from the video count, no indices are requested.
        if (videoRangeMeta.size != rangeTimesMs.size) {
            return emptyList()
        }

        return videoRangeMeta.zip(rangeTimesMs) { thumbsMeta, reqRangeMs ->
            val durationMs = TimeUnit.MICROSECONDS.toMillis(thumbsMeta.durationMicroSec)
            val videoRangeMs = LongRange(0L, durationMs)
            val rangeMs = reqRangeMs.containedIn(videoRangeMs)
            if (rangeMs.isEmpty()) {
                IntRange.EMPTY
            } else {
                // Example: 2500 ms and 3 thumbs give 833.33 ms per thumb. Range 900..2500 gives
                // first index 1. The last index is floor(3.0) = 3, capped to 2, so the result is
                // 1..2.
                val frameDurationMs = durationMs.toDouble() / thumbsMeta.thumbsCount
                val firstIndex = floor(rangeMs.start / frameDurationMs).toInt()
                val lastIndex = min(floor(rangeMs.endInclusive / frameDurationMs).toInt(), thumbsMeta.thumbsCount - 1)
                IntRange(firstIndex, lastIndex)
            }
        }
    }

    override fun constructHandler(): ThumbCollectorHandler {
        return ThumbCollectorHandler(this)
    }

    private fun handleThumbnailResult(uuid: ParcelUuid, index: Int, bitmap: Bitmap?) {
        if (isInterrupted) return
        // getValue throws if the uuid is not in the map, which is rebuilt only from the current
        // meta.
        val list = collectedThumbnails.getValue(uuid)
        // A null result for index 0 never overwrites slot 0. A null result at any other index
        // clears that slot.
        if (index != 0 || bitmap != null) {
            list[index] = bitmap
        }
        // The whole map is sent on every result, not just the new bitmap.
        sender.sendThumbnails(collectedThumbnails)
    }

    override fun interrupt() {
        // Stops workers and disposes the sender before the base interrupt. During first-frame
        // collection stopCollection does nothing, and the isInterrupted check ends that loop
        // instead.
        stopCollection()
        sender.dispose()
        super.interrupt()
    }

    private fun updateThumbnailsList(meta: ResultVideoThumbsMeta) {
        // Keeps bitmaps already collected for each uuid at the same index. Lists are padded with
        // null or truncated when the count changes, and uuids no longer requested are dropped.
        collectedThumbnails = meta.videoRangesThumbsMeta.map { metaItem ->
            val previousList = collectedThumbnails[metaItem.uuid]
            metaItem.uuid to
                MutableList(metaItem.thumbsCount) { index ->
                    previousList?.getOrNull(index)
                }
        }.toMap(LinkedHashMap())
    }

    internal fun shouldUpdateParams(params: ThumbRequestParams): Boolean {
        // Uses equals against the last params set; before the first call that value is null, so
        // any params count as new.
        return params != thumbRequestParams
    }

    data class ResultVideoThumbsMeta(
        val totalDurationMicroSec: Long,
        val totalThumbsCount: Int,
        val videoRangesThumbsMeta: List<SingleVideoRangeThumbsMeta>,
        val durationScreenScaleMicroSec: Long
    ) {
        data class SingleVideoRangeThumbsMeta(
            val uuid: ParcelUuid,
            val startOnSourceMicroSec: Long,
            val durationMicroSec: Long,
            val thumbsCount: Int,
            val rotation: Rotation,
            /**
             * Values in range [0, 1]
             */
            @FloatRange(from = 0.0, to = 1.0) val lastThumbRemainderPart: Double,
        )
    }

    companion object {
        private const val TAG = "ThumbCollectorThread"

        init {
            // Loads the native library once when the class is initialized, before any instance
            // exists.
            System.loadLibrary("native-ve-sdk")
        }
    }
}
