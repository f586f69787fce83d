/*
 * Runs decoded audio through a native converter built from a filter graph string. Samples passed
 * to addSamples go to the native side, which hands each converted buffer back through
 * nativeCallback. There it is trimmed to its valid bytes, wrapped as a reference-counted
 * OutputSamples and sent to frameListener, and lastProcessedTimestamp is moved to that buffer's
 * end time. The native buffer is handed back only when the last reference to its OutputSamples is
 * released. Every call uses the handle that nativeInit returns when the object is built.
 */
package com.fenriro.sdk.ve.media

import android.os.ParcelUuid

import androidx.annotation.Keep

import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.media.AudioSamplesHolder
import com.fenriro.sdk.ve.ext.TimeUtils
import com.fenriro.sdk.ve.processing.AudioFrameParams

import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicInteger

internal class SingleAudioFormatter(
    val uuid: ParcelUuid,
    private val inFormat: AudioDecoder.Format = AudioDecoder.Format.DEFAULT,
    filterGraph: String,
    waitForNewBuffers: Boolean = false,
    bufferQueue: BufferQueue,
    private val frameListener: (AudioFrameParams) -> Unit,
) {
    /**
     * Bytes per sample frame across all channels, e.g. 2 channels × 2 bytes = 4; it converts byte
     * counts to sample counts and back.
     */
    private val sizePerSample = inFormat.channelCount * TimeUtils.getBytesPerSample(inFormat.format)

    @Volatile
    var lastProcessedTimestamp: Rational = Rational()
        private set

    private val nativeCallback = object : NativeListener {
        override fun onAudioBufferConverted(
            buffIndex: Int,
            data: ByteBuffer,
            ptsNum: Long,
            ptsDen: Long,
            samplesCount: Int
        ) {
            // The native buffer may be larger than the converted data, so the limit is cut to the
            // valid bytes, e.g. 1024 samples × 4 = 4096.
            data.rewind()
            data.limit(samplesCount * sizePerSample)
            val timestamp = Rational(ptsNum, ptsDen)
            val samples = OutputSamples(timestamp, data, buffIndex)
            // Buffer length in seconds is bytes / (bytes per frame × sample rate), e.g. 4096 / (4
            // × 44100) = 1024/44100 s.
            val duration = Rational(data.limit().toLong(), sizePerSample * inFormat.sampleRate.toLong())
            lastProcessedTimestamp = samples.timestampSec.plus(duration)
            frameListener(AudioFrameParams(uuid, samples))
        }
    }

    /**
     * Properties initialize in declaration order, so nativeCallback must be declared above this
     * call or null would be passed to nativeInit.
     */
    private val nativeHandle = nativeInit(
        inFormat,
        filterGraph,
        waitForNewBuffers,
        nativeCallback,
        bufferQueue.nativeHandle
    )

    /**
     * Add samples to native audio converter input queue. If [data] is null or its buffer is empty,
     * an empty input is passed to the converter.
     *
     * @param data audio samples
     *
     * @return result reported by the converter for the added samples
     */
    fun addSamples(data: AudioSamplesHolder?): ConvertResult {
        return ConvertResult.from(
            if (data != null && data.buffer.capacity() > 0) {
                nativeAdd(
                    nativeHandle, data.buffer,
                    data.buffer.position(),
                    data.buffer.remaining() / sizePerSample, // converter expects number of samples, not bytes
                    data.timestampSec.num,
                    data.timestampSec.den
                )
            } else {
                // An empty input is sent with no buffer, zero samples and timestamp 0/1.
                nativeAdd(nativeHandle, null, 0, 0, 0, 1)
            }
        )
    }

    fun clear() = nativeClear(nativeHandle)

    fun flush(): ConvertResult {
        return ConvertResult.from(nativeFlush(nativeHandle))
    }

    @Keep
    interface NativeListener {
        fun onAudioBufferConverted(
            buffIndex: Int,
            buffer: ByteBuffer,
            ptsNum: Long,
            ptsDen: Long,
            samplesCount: Int
        )
    }

    /**
     * Copies share dataIndex and refCount with the original, so the native buffer is handed back
     * once, after every copy and reference has been released.
     */
    inner class OutputSamples(
        override val timestampSec: Rational,
        override val buffer: ByteBuffer,
        private val dataIndex: Int,
        private val refCount: AtomicInteger = AtomicInteger(1)
    ) : AudioSamplesHolder {

        override fun createCopy(timestampSec: Rational, buffer: ByteBuffer) =
            OutputSamples(timestampSec, buffer, dataIndex, refCount)

        override fun createNewReference(): AudioSamplesHolder {
            refCount.incrementAndGet()
            return super.createNewReference()
        }

        override fun release() {
            // The count starts at 1 and is raised by each createNewReference, so the buffer is
            // freed on the matching final release.
            if (refCount.decrementAndGet() == 0) {
                nativeReleaseBuffer(nativeHandle, dataIndex)
            }
        }
    }

    enum class ConvertResult {
        SUCCESS,
        RETRY_LATER,
        FAILED,
        FINISHED;

        companion object {
            /**
             * Any code outside the four known values throws IllegalArgumentException.
             */
            fun from(code: Int): ConvertResult {
                return when (code) {
                    CODE_FINISH -> FINISHED
                    CODE_SUCCESS -> SUCCESS
                    CODE_FAILED -> FAILED
                    CODE_RETRY_LATER -> RETRY_LATER
                    else -> throw IllegalArgumentException("Not supported type")
                }
            }
        }
    }

    companion object {
        // result codes returned by the native converter
        private const val CODE_FINISH = 0
        private const val CODE_SUCCESS = 1
        private const val CODE_FAILED = 2
        private const val CODE_RETRY_LATER = 3

        /**
         * Kotlin runs companion init during the outer class's static initialization, so the
         * library is loaded before any instance calls nativeInit.
         */
        init {
            System.loadLibrary("native-ve-sdk")
        }
    }

    private external fun nativeInit(
        format: AudioDecoder.Format,
        filters: String,
        waitForNewBuffers: Boolean,
        callback: NativeListener,
        queueHandle: Long
    ): Long

    private external fun nativeAdd(
        handle: Long,
        inSamples: ByteBuffer?,
        offset: Int,
        sampleCount: Int,
        ptsNum: Long,
        ptsDen: Long
    ): Int

    private external fun nativeFlush(handle: Long): Int

    private external fun nativeClear(handle: Long)

    private external fun nativeReleaseBuffer(handle: Long, buffIndex: Int)
}
