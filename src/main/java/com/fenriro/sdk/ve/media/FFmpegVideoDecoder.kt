/*
 * Drives a native video decoder through the handle that nativeInit returns; nativeInit gets a read
 * path resolved from the source Uri and a callback object. The native side first reports stream
 * metadata through onMetaReceived. That tells formatListener the time range and rotation, builds
 * decodeParams from its draw params and announces the format. Each decoded frame then goes to
 * frameListener with those params. play runs nativeDecode, requestStop interrupts it, and clear
 * frees the native decoder and closes the path.
 */
package com.fenriro.sdk.ve.media

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.annotation.Keep
import java.nio.ByteBuffer

class FFmpegVideoDecoder(
    context: Context,
    sourceUri: Uri,
    queueLimit : Int = DEFAULT_QUEUE_LIMIT,
    private val frameListener: DecoderOutputBuffer.FrameListener,
    private val formatListener: VideoDecoder.FormatListener
) : VideoDecoder {

    companion object {
        private const val TAG = "FFmpegMovieDecoder"

        private const val DEFAULT_QUEUE_LIMIT = 6

        init {
            // Runs once when the class is initialized, so the library is loaded before the
            // constructor calls nativeInit.
            System.loadLibrary("native-ve-sdk")
        }
    }

    /**
     * Set when the reported color format is -1; after that, frames are dropped and play returns
     * FAILED.
     */
    private var isErrorAcquired = false
    private val decoderCallback =
        object : DecodeCallback {
            override fun onFrameDecoded(frameIndex: Int, buffer: ByteBuffer, timestampUs: Long) {
                if (isErrorAcquired) {
                    return
                }
                // decodeParams is lateinit, so metadata must arrive before the first frame or this
                // read throws UninitializedPropertyAccessException.
                frameListener.onVideoBufferDecoded(
                    decodeParams,
                    frameIndex,
                    buffer,
                    timestampUs,
                    0
                )
            }

            override fun onMetaReceived(
                width: Int,
                height: Int,
                colorFormat: Int,
                lineSize: Int,
                rotation: Int,
                startUs: Long,
                endUs: Long
            ) {
                Log.d(TAG, "Receive meta")
                // A color format of -1 sets the error flag, interrupts decoding and returns before
                // decodeParams is set, so no format is announced.
                if (colorFormat == -1) {
                    Log.w(TAG, "Unsupported color format!")
                    isErrorAcquired = true
                    requestStop()
                    return
                }
                formatListener.onMetaReceived(LongRange(startUs, endUs), rotation)
                // The !! throws NullPointerException if formatListener has no draw params to give.
                val currentDrawParams = formatListener.requestDrawParams()!!
                decodeParams = DecodeParams(
                    width,
                    height,
                    lineSize,
                    colorFormat,
                    currentDrawParams.drawParams,
                    currentDrawParams.drawSize
                )
                formatListener.onVideoFormatLoaded(decodeParams)
            }

            override fun onSeekPerformed(timestampUs: Long) {
                formatListener.onSeekPerformed(timestampUs)
            }
        }
    private val decoderHandle: Long
    private var safPath: String?
    private lateinit var decodeParams: DecodeParams

    init {
        safPath = FFmpegHelper.getSafPathForRead(context, sourceUri)
        decoderHandle = nativeInit(safPath ?: "", queueLimit, decoderCallback)
    }

    private external fun nativeInit(filePath: String, queueLimit: Int, decodeCallback: DecodeCallback): Long
    private external fun nativeReleaseBuffer(decoderHandle: Long, index: Int)
    private external fun nativeSeekTo(decoderHandle: Long, timeUs: Long)
    private external fun nativeDecode(decoderHandle: Long): Boolean
    private external fun nativeInterrupt(decoderHandle: Long)
    private external fun nativeClear(decoderHandle: Long)

    override fun clear() {
        nativeClear(decoderHandle)
        // Nulling the field keeps a second clear from closing the same path again.
        safPath?.let(FFmpegHelper::closeSafPath)
        safPath = null
    }

    override fun play(): MediaDecoder.PlayResult {
        // nativeDecode runs first and the flag is read after it, so an error raised during
        // decoding gives FAILED even when nativeDecode returns true; a handle of -1 skips decoding
        // entirely.
        return if (decoderHandle != -1L && nativeDecode(decoderHandle) && !isErrorAcquired) {
            MediaDecoder.PlayResult.FINISHED
        } else {
            MediaDecoder.PlayResult.FAILED
        }
    }

    override fun releaseBuffer(index: Int) {
        nativeReleaseBuffer(decoderHandle, index)
    }

    override fun requestStop() {
        nativeInterrupt(decoderHandle)
    }

    override fun seekTo(timeUs: Long) {
        nativeSeekTo(decoderHandle, timeUs)
    }

    @Keep
    interface DecodeCallback {
        fun onSeekPerformed(timestampUs: Long)

        fun onFrameDecoded(frameIndex: Int, buffer: ByteBuffer, timestampUs: Long)

        fun onMetaReceived(
            width: Int,
            height: Int,
            colorFormat: Int,
            lineSize: Int,
            rotation: Int,
            startUs: Long,
            endUs: Long
        )
    }
}
