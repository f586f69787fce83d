/*
 * Exports one video segment. A decoder runs on the executor while the calling thread, which makes
 * GL calls, takes its decoded frames from a queue. Frames before the play range are skipped. Each
 * frame inside it becomes the current frame and is handed to the base class's process step, which
 * draws it through drawFrame. The first frame past the range stops decoding. An encoding error
 * sets a volatile flag and stops decoding, and decode throws once the loop ends.
 */
package com.fenriro.sdk.export.internal

import android.content.Context
import android.opengl.GLES30
import android.os.SystemClock
import android.util.Log
import android.util.Size

import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.export.data.ExportParams
import com.fenriro.sdk.export.internal.exceptions.ExportDecodingException
import com.fenriro.sdk.export.internal.exceptions.ExportEncodingException
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.media.DecodeParams
import com.fenriro.sdk.ve.media.DecoderOutputBuffer
import com.fenriro.sdk.ve.media.DecoderOutputConfig
import com.fenriro.sdk.ve.media.DecoderOutputSurface
import com.fenriro.sdk.ve.media.MediaGLUtils
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import com.fenriro.sdk.ve.processing.DecodedData
import com.fenriro.sdk.ve.processing.VideoDecoderWorker
import com.fenriro.sdk.ve.render.GLEffectsDrawer

import java.util.concurrent.BlockingQueue
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue

internal class VideoExportWork(
    context: Context,
    videoDecoderFactory: VideoDecoderFactory,
    params: ExportParams,
    index: Int,
    timeOffsetNs: Long,
    effects: GLEffectsDrawer,
    encoding: EncodingBundle,
    timesData: LongArray,
    speedData: FloatArray,
    private val videoRange: VideoRecordRange,
    useFallbackDecoder: Boolean,
    private val executor: Executor
) : BaseExportWork(
    params,
    index,
    timeOffsetNs,
    effects,
    encoding,
    timesData,
    speedData
) {

    /**
     * Texture names filled by makeYUVTextures; they stay all zero until the first buffer frame
     * creates them.
     */
    private val textures = IntArray(3)

    private val decoderThreadCallback = DecoderThreadCallback(useFallbackDecoder)

    private val decoderWorker = VideoDecoderWorker(
        context,
        videoDecoderFactory,
        { DecoderSurfaceLockImpl() },
        Size(mViewport.width, mViewport.height), videoRange, decoderThreadCallback, null
    )

    /**
     * Assigned in onInitialized and then shared by the decoder callback, the decode loop and
     * requestStop.
     */
    private lateinit var queue: BlockingQueue<DecodedData>

    /**
     * The most recent in-range frame; drawFrame reads it while process runs.
     */
    private lateinit var savedDecodedData: DecodedData

    /**
     * Written from the encoding error callback and read by decode after its loop, so it is
     * volatile.
     */
    @Volatile
    private var isFailed = false

    private inner class DecoderThreadCallback(
        private val useFallbackDecoder: Boolean
    ) : VideoDecoderWorker.Callback {

        override fun onInitialized(selectedOutput: DecoderOutputConfig) {
            // Surface output gets capacity 1, so put blocks until the consumer takes each frame
            // before another can be queued. Buffer output never blocks.
            val queueSize = when (selectedOutput) {
                is DecoderOutputSurface -> 1
                is DecoderOutputBuffer -> Int.MAX_VALUE
            }
            queue = LinkedBlockingQueue<DecodedData>(queueSize)
        }

        override fun onDataAvailable(worker: VideoDecoderWorker, data: DecodedData) {
            queue.put(data)
        }

        override fun useTextureOutput() = !useFallbackDecoder
    }

    private fun clearData() {
        GLES30.glDeleteTextures(textures.size, textures, 0)
        BnBGLUtils.checkGlErrorNoException("Clear YUV Textures")
    }

    private fun handleFrameData(
        decodedData: DecodedData.Buffer,
        listener: OnProcessedPositionListener
    ) {
        // All zeros means no texture exists yet, so storage is sized from the first frame's
        // params.
        if (textures.all { it == 0 }) {
            initializeTexturesData(decodedData.params)
        }
        MediaGLUtils.updateTexturesData(
            decodedData.params,
            textures,
            decodedData.data
        )

        val ptUs = decodedData.presentationTimeUs
        val ptNs = CoreTimeUtils.micro2nano(ptUs)
        when {
            // For example, with playFromMs 1000 and playToMs 3000, a frame at 500000 us is
            // skipped. A frame at 1500000 us is processed with offsetNs 500000000. A frame at
            // 3100000 us stops the export.
            ptNs > CoreTimeUtils.milli2nano(videoRange.playToMs) -> {
                Log.d(TAG, "Request stop from handleFrameData")
                requestStop()
                return
            }
            ptNs >= CoreTimeUtils.milli2nano(videoRange.playFromMs) -> {
                val offsetNs = ptNs - CoreTimeUtils.milli2nano(videoRange.playFromMs)
                savedDecodedData = decodedData
                // The listener gets the absolute position in milliseconds, not the offset from
                // playFromMs.
                listener.onProcess(CoreTimeUtils.nano2milli(ptNs).toInt())
                process(offsetNs)
            }
        }
        // Every buffer that is processed or skipped is returned to the decoder here so its index
        // can be reused.
        decoderWorker.releaseBuffer(decodedData.dataIndex)
    }

    private fun handleSurfaceTexture(
        decodedData: DecodedData.Texture,
        listener: OnProcessedPositionListener
    ) {
        // The frame is latched into the texture before the lock is released, so the decoder can
        // move on to the next frame.
        decodedData.surface.updateTexImage()
        decodedData.lock.unlock()

        // The SurfaceTexture timestamp is already in nanoseconds, so no conversion is needed,
        // unlike the buffer path.
        val ptNs = decodedData.surface.timestamp
        when {
            ptNs > CoreTimeUtils.milli2nano(videoRange.playToMs) -> {
                Log.d(TAG, "Request stop from handleSurfaceTexture")
                requestStop()
                return
            }
            ptNs >= CoreTimeUtils.milli2nano(videoRange.playFromMs) -> {
                val offsetNs = ptNs - CoreTimeUtils.milli2nano(videoRange.playFromMs)
                savedDecodedData = decodedData
                listener.onProcess(CoreTimeUtils.nano2milli(ptNs).toInt())
                process(offsetNs)
            }
        }
    }

    private fun initializeTexturesData(params: DecodeParams) {
        BnBGLUtils.makeYUVTextures(textures)
        MediaGLUtils.createTextureStorage(params, textures)
    }

    override fun decode(listener: OnProcessedPositionListener) {
        // Decoding runs on the executor, while this thread blocks on the queue and does all GL
        // work.
        executor.execute {
            decoderWorker.decode()
        }
        val startTime = SystemClock.elapsedRealtimeNanos()
        try {
            loop@ while (true) {
                when (val decoded = queue.take()) {
                    is DecodedData.Buffer -> handleFrameData(decoded, listener)
                    is DecodedData.Texture -> handleSurfaceTexture(decoded, listener)
                    is DecodedData.Error -> {
                        // The textures are deleted before throwing, and the finally block still
                        // disposes the decoder.
                        clearData()
                        throw ExportDecodingException(decoded.exception)
                    }
                    is DecodedData.Finish -> break@loop
                    else -> Log.w(TAG, "decode - $decoded")
                }
            }
            clearData()
            // After an encoding error, requestStop lets the loop end normally, so the failure is
            // reported here instead.
            if (isFailed) {
                throw ExportEncodingException()
            }
            val endTime = SystemClock.elapsedRealtimeNanos()
            printDoneMessage(startTime, endTime)
        } finally {
            // dispose may hand back the output surface objects, and they are released on this
            // thread with their texture.
            decoderWorker.dispose()?.let {
                it.surface.release()
                it.surfaceTexture.release()
                BnBGLUtils.deleteTextures(it.texture)
            }
        }
    }

    override fun drawFrame(
        drawer: GLEffectsDrawer,
        presentationTimeSec: Float,
        timeBundle: TimeBundle,
        viewport: GlViewport
    ) {
        // Chooses the draw path by the kind of frame that process was last called with.
        when (val decodedData = savedDecodedData) {
            is DecodedData.Buffer -> {
                drawer.drawOnBuffers(
                    presentationTimeSec,
                    decodedData.params,
                    textures,
                    decodedData.data,
                    timeBundle,
                    viewport,
                    0,
                    false
                )
            }
            is DecodedData.Texture -> {
                drawer.drawExternalTexture(
                    presentationTimeSec,
                    decodedData.texName,
                    timeBundle,
                    viewport,
                    decodedData.params,
                    0,
                    false
                )
            }
            else -> {
                Log.w(TAG, "Unhandled state - $decodedData")
            }
        }
    }

    private fun printDoneMessage(startTime: Long, endTime: Long) {
        // The zero-frame case avoids a division by zero. For example, 2 s over 50 frames gives 40
        // ms per frame.
        val avgTime = if (mFrameNumber > 0) {
            CoreTimeUtils.formatNsToMs((endTime - startTime) / mFrameNumber)
        } else {
            0
        }
        Log.d(
            TAG, "Video processing stats: num frames = $mFrameNumber, AVG speed = $avgTime ms. " +
                "Time = ${CoreTimeUtils.formatNsToMs(endTime - startTime)}"
        )
    }

    override fun onEncodingErrorOccurred(exception: Throwable) {
        Log.w(TAG, "Failed to encode video frame", exception)
        // The flag is set before stopping, so the decode loop sees it once it finishes.
        isFailed = true
        requestStop()
    }

    override fun stop() {
        Log.d(TAG, "VideoExportWork stop()")
        requestStop()
    }

    private fun requestStop() {
        Log.d(TAG, "requestStop")
        // The decoder is told to stop first, so it stops producing frames before the queue is
        // drained.
        decoderWorker.requestStop()

        // Flush queue and release every pending frame
        val data = ArrayList<DecodedData>()
        queue.drainTo(data)
        for (d in data) {
            when (d) {
                is DecodedData.Texture -> d.lock.unlock()
                is DecodedData.Buffer -> decoderWorker.releaseBuffer(d.dataIndex)
                else  -> {
                    // Put non-frame items back so the decode loop still receives them
                    queue.put(d)
                }
            }
        }
    }

    companion object {
        private const val TAG = "ExportTask"
    }
}
