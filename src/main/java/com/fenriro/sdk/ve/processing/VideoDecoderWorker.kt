/*
 * Runs one video decoder over a single clip range and passes everything it produces to a Callback
 * as DecodedData. At construction, callback.useTextureOutput() picks the output path. The texture
 * path creates an external GL texture, a SurfaceTexture and a Surface; the buffer path forwards
 * decoded ByteBuffers. The worker then builds the decoder and seeks to the range start. A format
 * listener fills decodeParams and the range timestamps, which later frames and updateVideoRange
 * read. decode() runs the decoder's play() and reports Finish or Error, and dispose() returns the
 * texture-path resources for the caller to release.
 */
package com.fenriro.sdk.ve.processing

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Handler
import android.util.Log
import android.util.Size
import android.view.Surface

import com.fenriro.sdk.core.ext.milli2micro
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.media.DecodeParams
import com.fenriro.sdk.ve.media.DecoderOutputBuffer
import com.fenriro.sdk.ve.media.DecoderOutputConfig
import com.fenriro.sdk.ve.media.DecoderOutputSurface
import com.fenriro.sdk.ve.media.MediaDecoder
import com.fenriro.sdk.ve.media.VideoDecoder
import com.fenriro.sdk.ve.media.VideoDecoderFactory

import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import java.nio.ByteBuffer

/**
 * Wraps video decoders and resources around it
 */
internal class VideoDecoderWorker(
    context: Context,
    videoDecoderFactory: VideoDecoderFactory,
    private val surfaceLockFactory: () -> DecoderOutputSurface.SurfaceOutputLock,
    drawSize: Size,
    videoRange: VideoRecordRange,
    val callback: Callback,
    drawThreadHandler: Handler?
) {

    /**
     * Set only on the texture path; it stays null for buffer output and becomes null again after
     * dispose.
     */
    private var resourcesToClear: ResourcesToClear? = null
    private val videoDecoder: VideoDecoder
    /**
     * Assigned when the decoder reports its format, so updateVideoRange must check whether it is
     * initialized before touching it.
     */
    private lateinit var decodeParams: DecodeParams

    @Volatile var videoRange: VideoRecordRange = videoRange
        private set

    /**
     * Stays LongRange.EMPTY until the decoder calls onMetaReceived.
     */
    @Volatile var videoRangeTimestampsUs: LongRange = LongRange.EMPTY
        private set

    /**
     * Timestamp in microseconds of latest requested seek
     */
    @Volatile
    var latestSeekPositionUs: Long = 0
        private set

    /**
     * Flag indicates [requestStop] method called
     */
    @Volatile
    var isStopRequested: Boolean = false
        private set

    /**
     * Comes from a shared AtomicInteger, so each worker gets a distinct id starting at 1; equals
     * and hashCode depend only on it.
     */
    val id = idGenerator.incrementAndGet()

    init {
        val videoDecoderFormatListener = object : VideoDecoder.FormatListener {
            override fun onVideoFormatLoaded(params: DecodeParams) {
                decodeParams = params
                // The this@ qualifier reads the worker's volatile property rather than the
                // constructor parameter, so a range passed to updateVideoRange before the format
                // loaded is the one applied.
                decodeParams.applyExternalRotate(this@VideoDecoderWorker.videoRange.rotation.angle)
                decodeParams.setDrawParams(this@VideoDecoderWorker.videoRange.drawParams)
            }

            override fun onMetaReceived(rangeUs: LongRange, rotation: Int) {
                videoRangeTimestampsUs = rangeUs
            }

            override fun onSeekPerformed(positionUs: Long) {
                callback.onDataAvailable(
                    this@VideoDecoderWorker,
                    DecodedData.SeekPerformed(seekPositionUs = positionUs)
                )
            }

            // The current range is read on every request, while drawSize stays fixed from the
            // constructor.
            override fun requestDrawParams(): VideoDecoder.FormatListener.FormatDrawParams = VideoDecoder.FormatListener.FormatDrawParams(
                this@VideoDecoderWorker.videoRange.drawParams,
                drawSize = drawSize
            )
        }

        // The config must exist before the decoder, because it is passed to getVideoDecoder, and
        // the callback learns it before decoding starts.
        val decoderOutputConfig = getPreferableDecoderOutput(drawThreadHandler)
        callback.onInitialized(decoderOutputConfig)
        Log.d(TAG, "Select output: $decoderOutputConfig")
        videoDecoder = videoDecoderFactory.getVideoDecoder(
            context,
            videoRange.sourceUri,
            decoderOutputConfig,
            videoDecoderFormatListener
        )
        // Starts at the range's playFromMs, converted from milliseconds to the decoder's
        // microseconds.
        videoDecoder.seekTo(videoRange.playFromMs.milli2micro())
    }

    private fun getPreferableDecoderOutput(drawThreadHandler: Handler?): DecoderOutputConfig {
        return if (callback.useTextureOutput()) {
            selectDecoderSurfaceOutput(drawThreadHandler)
        } else {
            selectDecoderBufferOutput()
        }
    }

    private fun selectDecoderBufferOutput(): DecoderOutputBuffer {
        val frameListener = object : DecoderOutputBuffer.FrameListener {
            override fun onVideoBufferDecoded(
                params: DecodeParams,
                bufferIndex: Int,
                data: ByteBuffer,
                timeUs: Long,
                flags: Int
            ) {
                callback.onDataAvailable(
                    this@VideoDecoderWorker,
                    DecodedData.Buffer(
                        params,
                        bufferIndex,
                        data,
                        timeUs,
                        flags
                    )
                )
            }
        }

        return DecoderOutputBuffer(frameListener)
    }

    /**
     * Wires the texture path: decoded frames land in a SurfaceTexture bound to a new external
     * texture, and the decoder writes into a Surface wrapping it.
     */
    private fun selectDecoderSurfaceOutput(drawThreadHandler: Handler?): DecoderOutputSurface {
        // Create external texture and the SurfaceTexture that receives decoded frames
        val surfaceTextureId = BnBGLUtils.createExternalTextureObject()
        val surfaceTexture = SurfaceTexture(surfaceTextureId)

        val surfaceOutputLock = surfaceLockFactory.invoke()
        val timestampRetriever = DecoderOutputSurface.TimestampRetriever()
        val outputSurfaceWorker = this
        // The listener runs on drawThreadHandler when one is given. Without a handler,
        // updateTexImage is skipped and latching the frame is left to whoever consumes the Texture
        // data.
        surfaceTexture.setOnFrameAvailableListener({ frameSurface ->
            if (drawThreadHandler != null) {
                frameSurface.updateTexImage()
            }
            val frameTimestamp = timestampRetriever.latestFrameTimestampUs
            // A local snapshot, so this frame's data carries the params as they were when it
            // arrived.
            val decodeParams = decodeParams
            val data = DecodedData.Texture(
                surfaceTextureId,
                frameSurface,
                surfaceOutputLock,
                frameTimestamp,
                decodeParams
            )
            callback.onDataAvailable(outputSurfaceWorker, data)
            // The lock is signalled only after the callback has received the frame.
            surfaceOutputLock.onFrameReceived()
        }, drawThreadHandler)
        val decodeSurface = Surface(surfaceTexture)
        // Kept so dispose can detach the listener, unlock the surface and hand these objects back
        // for release.
        resourcesToClear = ResourcesToClear(
            surfaceTextureId,
            surfaceTexture,
            surfaceOutputLock,
            decodeSurface
        )
        return DecoderOutputSurface(
            decodeSurface,
            surfaceOutputLock,
            timestampRetriever
        )
    }

    fun seekTo(timeUs: Long) {
        videoDecoder.seekTo(timeUs)
        // Records the requested time, not the position later reported through onSeekPerformed.
        latestSeekPositionUs = timeUs
    }

    fun releaseBuffer(position: Int) {
        // Takes the bufferIndex delivered in a DecodedData.Buffer.
        videoDecoder.releaseBuffer(position)
    }

    /**
     * Requests the decoder to stop
     */
    fun requestStop() {
        Log.d(TAG, "Stop requested $id")
        // Set before the decoder is asked to stop, so readers see the request while the decoder is
        // still winding down.
        isStopRequested = true
        videoDecoder.requestStop()
    }

    fun decode() {
        // Cleared on each start, so a worker can decode again after a stop.
        isStopRequested = false

        Log.d(TAG, "Start decoding $id")
        val result = videoDecoder.play()
        Log.d(TAG, "Finish decoding $id - $result")
        callback.onDataAvailable(
            this@VideoDecoderWorker,
            if (result == MediaDecoder.PlayResult.FINISHED) {
                DecodedData.Finish
            } else {
                DecodedData.Error(exception = IOException("Cant decode"))
            }
        )
    }

    fun updateVideoRange(newRange: VideoRecordRange) {
        // The range is replaced first, so later listener calls read the new value. If the format
        // is not loaded yet, onVideoFormatLoaded applies it then.
        videoRange = newRange
        if (::decodeParams.isInitialized) {
            decodeParams.applyExternalRotate(videoRange.rotation.angle)
            decodeParams.setDrawParams(videoRange.drawParams)
        }
    }

    /**
     * Detaches frame listener, unlocks surface, clears decoder and returns resources to be released
     */
    fun dispose(): ResourcesToClear? {
        Log.d(TAG, "Dispose $id")
        val resources = resourcesToClear
        // Clearing the field means a second dispose returns null and skips the unlock, though
        // videoDecoder.clear() still runs on every call.
        resourcesToClear = null
        resources?.surfaceTexture?.setOnFrameAvailableListener(null)
        resources?.surfaceLock?.unlock()
        videoDecoder.clear()
        return resources
    }

    /**
     * After dispose the caller owns these and is responsible for releasing the texture,
     * SurfaceTexture and Surface.
     */
    data class ResourcesToClear(
        val texture: Int,
        val surfaceTexture: SurfaceTexture,
        val surfaceLock: DecoderOutputSurface.SurfaceOutputLock,
        val surface: Surface
    )

    interface Callback {
        /**
         * Optional. Implement for receive config that was initialized during decoder initialization
         */
        fun onInitialized(selectedOutput: DecoderOutputConfig) {}

        /**
         * @return if decoder should provide decoded data via [DecodedData.Texture]
         * it is recommended to use external texture for fast rendering
         * otherwise [DecodedData.Buffer] can be used
         */
        fun useTextureOutput(): Boolean

        /**
         * Will be called when available new [DecodedData]
         */
        fun onDataAvailable(worker: VideoDecoderWorker, data: DecodedData)
    }

    override fun toString(): String {
        return "DecoderWorker(id=$id)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != VideoDecoderWorker::class.java) return false

        other as VideoDecoderWorker

        // Workers are equal only when they share an id, which makes each instance equal only to
        // itself.
        return id == other.id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    companion object {
        private const val TAG = "VideoDecoderWorker"

        /** Numbers the workers, for equality and logs. */
        private val idGenerator = AtomicInteger()
    }
}
