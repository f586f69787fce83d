/*
 * Decodes audio from one source URI and hands each decoded buffer to onFrameAvailable as a
 * reference-counted FrameData, whose last release returns the buffer to the decoder. Callers poll
 * decode(); each time the play result changes to a value other than PAUSED, an empty marker frame
 * stamped with the end time of the latest frame is emitted. Stop, finish and seek work through two
 * flags: isStopRequested and lastDecodeResult. Play, seek and buffer release use only the first
 * decoder from the provider, while stop and clear reach all of them.
 */
package com.fenriro.sdk.ve.processing

import android.content.Context
import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.media.AudioSamplesHolder
import com.fenriro.sdk.core.media.SimpleAudioSamplesHolder
import com.fenriro.sdk.ve.ext.TimeUtils
import com.fenriro.sdk.ve.media.AudioDecodeWorkDecodersProvider
import com.fenriro.sdk.ve.media.AudioDecoder
import com.fenriro.sdk.ve.media.AudioDecoder.Format
import com.fenriro.sdk.ve.media.BufferQueue
import com.fenriro.sdk.ve.media.MediaDecoder
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class AudioDecodeWorker(
    context: Context,
    val uuid: ParcelUuid,
    val sourceUri: Uri,
    outputFormat: Format,
    decodersProvider: AudioDecodeWorkDecodersProvider,
    private val onFrameAvailable: (param: AudioFrameParams) -> Unit
) {
    /**
     * Nothing shown resets it: once set, incoming frames are dropped and decode returns FINISHED.
     */
    @Volatile
    var isStopRequested = false
        private set

    /**
     * End time of the most recently delivered frame, used as the timestamp of marker frames.
     */
    @Volatile
    private var latestFramePtsSec = Rational()

    @Volatile
    private var lastDecodeResult: MediaDecoder.PlayResult? = null
    /**
     * Bytes in one sample of one channel, needed to turn a frame count into a byte limit.
     */
    private val sampleSize = TimeUtils.getBytesPerSample(outputFormat.format)

    @Volatile
    private var bufferQueueCallback: BufferQueue.Callback? = null

    @Volatile
    var availableBuffers = 0
        private set

    /**
     * Copies share the same refCount and dataIndex, so the decoder buffer is returned only when
     * the shared count reaches zero; createCopy shares the counter without incrementing it, while
     * createNewReference increments it.
     */
    inner class FrameData(
        override val timestampSec: Rational,
        override val buffer: ByteBuffer,
        private val dataIndex: Int,
        private val refCount: AtomicInteger = AtomicInteger(1)
    ) : AudioSamplesHolder {
        override fun createCopy(timestampSec: Rational, buffer: ByteBuffer): FrameData {
            return FrameData(timestampSec, buffer, dataIndex, refCount)
        }

        override fun createNewReference(): AudioSamplesHolder {
            refCount.incrementAndGet()
            return super.createNewReference()
        }

        override fun release() {
            if (refCount.decrementAndGet() == 0) {
                releaseBuffer(dataIndex)
            }
        }
    }

    private val frameListener = object : AudioDecoder.FrameListener {
        override fun onAudioBufferDecoded(
            format: Format,
            bufferIndex: Int,
            data: ByteBuffer,
            presentationTimeSec: Rational,
            frameCount: Int
        ) {
            // Ignore empty frames and frames arriving after a stop request
            if (frameCount == 0 || isStopRequested) {
                // No FrameData will own this buffer, so it goes straight back to the decoder.
                getCurrentDecoder().releaseBuffer(bufferIndex)
                return
            }
            data.rewind()
            // Trims the buffer to the decoded bytes, e.g. 2 channels × 1024 frames × a sampleSize
            // of 2 gives a limit of 4096.
            data.limit(format.channelCount * frameCount * sampleSize)
            // Frame start plus its duration, e.g. 2 s + 1024/48000 s for 1024 frames at 48 kHz.
            latestFramePtsSec = presentationTimeSec + Rational(
                frameCount.toLong(),
                format.sampleRate.toLong()
            )
            onFrameAvailable(
                AudioFrameParams(
                    uuid = uuid,
                    data = FrameData(presentationTimeSec, data, bufferIndex)
                )
            )
        }

        // Records the count for availableBuffers and forwards it to the optional callback.
        override fun onBufferQueueStatusUpdated(availableCount: Int) {
            availableBuffers = availableCount
            bufferQueueCallback?.onBufferQueueStatusUpdated(availableCount)
        }
    }

    /**
     * Creates and initializes [AudioDecoder] objects that will decode [sourceUri] resources
     */
    private val decoders = decodersProvider.provide(
        context,
        sourceUri,
        null,
        frameListener,
        outputFormat,
        false
    )

    private fun getCurrentDecoder(): AudioDecoder {
        return decoders.first()
    }

    /**
     * Returns FINISHED without decoding once a stop was requested or decoding has finished.
     */
    private fun decodeInternal(): MediaDecoder.PlayResult {
        // Because lastDecodeResult is checked, the decoder is not played again after FINISHED
        // until seekTo clears it.
        if (isStopRequested || lastDecodeResult == MediaDecoder.PlayResult.FINISHED) return MediaDecoder.PlayResult.FINISHED
        return getCurrentDecoder().play()
    }

    /**
     * Decodes the next portion of samples. When the result changes to anything but PAUSED,
     * an empty frame with the latest timestamp is delivered.
     */
    fun decode(): MediaDecoder.PlayResult {
        val result = decodeInternal()

        // lastDecodeResult starts as null, so the first non-PAUSED result emits a marker, and
        // repeated FINISHED results emit only one.
        if (result != lastDecodeResult && result != MediaDecoder.PlayResult.PAUSED) {
            onFrameAvailable(
                AudioFrameParams(
                    uuid = uuid,
                    data = SimpleAudioSamplesHolder(
                        timestampSec = latestFramePtsSec,
                        buffer = ByteBuffer.allocate(0)
                    )
                )
            )
        }
        lastDecodeResult = result
        return result
    }

    /**
     * Unlike requestStop, this leaves isStopRequested false, so frames the decoders still deliver
     * are passed on.
     */
    fun markAsFinished() {
        lastDecodeResult = MediaDecoder.PlayResult.FINISHED
        decoders.forEach {
            it.requestStop()
        }
    }

    fun release() {
        // Set first so that frames arriving during clearing are released instead of delivered.
        isStopRequested = true
        decoders.forEach {
            it.clear()
        }
    }

    fun requestStop() {
        // Repeat calls do nothing, so requestStop reaches each decoder only once.
        if (isStopRequested) return
        isStopRequested = true
        decoders.forEach {
            it.requestStop()
        }
    }

    fun releaseBuffer(bufferIndex: Int) {
        getCurrentDecoder().releaseBuffer(bufferIndex)
    }

    fun seekTo(frameSec: Rational) {
        // Clearing the last result lets decodeInternal play again after FINISHED, and makes the
        // next non-PAUSED result emit a marker.
        lastDecodeResult = null
        // Seconds to microseconds, e.g. 1.5 s becomes 1500000.
        getCurrentDecoder().seekTo((frameSec.toDouble() * TimeUnit.SECONDS.toMicros(1)).toLong())
    }

    fun setBufferQueueStatusCallback(bufferQueueCallback: BufferQueue.Callback?) {
        this.bufferQueueCallback = bufferQueueCallback
    }
}
