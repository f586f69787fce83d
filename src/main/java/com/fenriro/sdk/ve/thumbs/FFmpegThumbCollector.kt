/*
 * Connects thumbnail collection to a native decoder that is reached through a single handle. The
 * constructor gets that handle from nativeInit and hands it a callback. The callback turns each
 * decoded result into a ParcelUuid and forwards it to the worker callback. setParams resolves a
 * readable path for every video range and passes the whole meta array to native code. It also
 * remembers that array so the next call can reuse paths by uuid and close those that are no longer
 * used. collect, collectFirstFrames and stop act on the native state set up there, and destroy
 * releases the handle and closes every remembered path.
 */
package com.fenriro.sdk.ve.thumbs

import android.content.Context
import android.graphics.Bitmap
import android.os.ParcelUuid
import androidx.annotation.Keep
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.ve.media.FFmpegHelper
import java.util.UUID

internal class FFmpegThumbCollector(
    private val context: Context,
    private val callback: ThumbCollectorWorkerCallback
) : ThumbCollectorWorker {

    /**
     * Meta last sent to native code. Its paths are the ones opened through FFmpegHelper: they are
     * reused by uuid in setParams and closed when dropped or in destroy.
     */
    private var previousMeta: Array<NativeSingleVideoRangeThumbsMeta> = emptyArray()

    /**
     * Handle passed to every native call; destroy resets it to 0. The uuid string coming back from
     * native code is parsed with UUID.fromString, which throws on a malformed value.
     */
    private var nativeHandle: Long = nativeInit(object : NativeDecodeThumbnailCallback {
        override fun onDecoded(uuid: String, index: Int, bitmap: Bitmap?) {
            callback.handleThumbnailResult(ParcelUuid(UUID.fromString(uuid)), index, bitmap)
        }
    })

    @Keep
    internal interface NativeDecodeThumbnailCallback {
        fun onDecoded(uuid: String, index: Int, bitmap: Bitmap?)
    }


    @Keep
    internal class NativeSingleVideoRangeThumbsMeta(
        val uuid: String,
        val path: String,
        val startOnSourceMicroSec: Long,
        val durationMicroSec: Long,
        val thumbsCount: Int,
        val rotation: Rotation,
        val lastRemainderPart: Double
    )

    private external fun nativeInit(callback: NativeDecodeThumbnailCallback): Long
    private external fun nativeDestroy(handle: Long)
    private external fun nativeCollectFirstFrames(handle: Long): Boolean
    private external fun nativeDecodeThumbnails(handle: Long, indices: IntArray): Boolean
    private external fun nativeSetParams(
        handle: Long,
        meta: Array<NativeSingleVideoRangeThumbsMeta>,
        resultSize: Int
    )

    private external fun nativeInterruptDecoder(handle: Long)

    override fun collect(thumbIndices: List<IntRange>): Boolean {
        // flatten the ranges into pairs of first and last index
        val indicesList = buildList {
            // Each range adds two entries. For example, [3..7, 10..10] becomes [3, 7, 10, 10]. An
            // empty range such as 5..4 still adds 5 and 4.
            thumbIndices.forEach { thumbIndex ->
                thumbIndex.run {
                    add(first)
                    add(last)
                }
            }
        }

        val indicesIntArr = indicesList.toIntArray()
        // With no ranges, nothing reaches native code and the call reports success.
        return if (indicesIntArr.isNotEmpty()) {
            nativeDecodeThumbnails(nativeHandle, indicesIntArr)
        } else {
            true
        }
    }

    override fun collectFirstFrames(): Boolean {
        return nativeCollectFirstFrames(nativeHandle)
    }

    override fun destroy() {
        nativeDestroy(nativeHandle)
        // Each distinct path is closed once, after the native side has been destroyed.
        previousMeta.map { it.path }.toSet().forEach(FFmpegHelper::closeSafPath)
        previousMeta = emptyArray()
        nativeHandle = 0L
    }

    override fun setParams(config: ThumbRequestParams.ThumbsConfig, videoParams: List<ThumbSingleVideoParams>) {
        val videoMetaArray = mutableListOf<NativeSingleVideoRangeThumbsMeta>().apply {
            for (videoParam in videoParams) {
                val videoId = videoParam.meta.uuid.toString()

                val videoParamPath = videoParam.requestParams.uri
                val rangeMeta = videoParam.meta

                // reuse the path already resolved for the same video
                val previousMetaPath = previousMeta.firstOrNull { it.uuid == videoId }?.path

                // Resolution order is the path already held for this uuid, then a newly opened
                // read path; if both are null, an empty string is passed on.
                val path =
                    previousMetaPath ?: FFmpegHelper.getSafPathForRead(context, videoParamPath) ?: ""

                add(
                    NativeSingleVideoRangeThumbsMeta(
                        uuid = videoId,
                        path = path,
                        startOnSourceMicroSec = rangeMeta.startOnSourceMicroSec,
                        durationMicroSec = rangeMeta.durationMicroSec,
                        thumbsCount = rangeMeta.thumbsCount,
                        rotation = rangeMeta.rotation,
                        lastRemainderPart = rangeMeta.lastThumbRemainderPart
                    )
                )
            }
        }.toTypedArray()

        // Paths held before but absent now. For example, previous {a, b} and new {b, c} gives {a}.
        val droppedPaths = previousMeta.map { it.path }.toSet() - videoMetaArray.map { it.path }
        previousMeta = videoMetaArray

        // The thumbnail result size comes from the config height.
        nativeSetParams(
            nativeHandle,
            meta = videoMetaArray,
            resultSize = config.height,
        )
        // Dropped paths are closed only after native code has been given the new meta array.
        droppedPaths.forEach(FFmpegHelper::closeSafPath)
    }

    override fun stop() {
        nativeInterruptDecoder(nativeHandle)
    }
}
