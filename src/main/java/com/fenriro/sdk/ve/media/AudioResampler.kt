/*
 * Wraps a native resampler behind a handle that init creates once from the input and output
 * formats, and every method forwards that handle to a native call. format passes the buffer
 * together with its current position as the offset. flush passes no buffer and zero counts to
 * drain the resampler, and both return a ResampleResult built natively.
 */
package com.fenriro.sdk.ve.media

import androidx.annotation.Keep
import java.nio.ByteBuffer

class AudioResampler(inFormat: AudioDecoder.Format, outFormat: AudioDecoder.Format,
                     waitForNewBuffers: Boolean = true) {
    private val nativeHandle: Long

    private external fun nativeInit(inFormat: AudioDecoder.Format,
                                    outFormat: AudioDecoder.Format,
                                    waitForNewBuffers: Boolean): Long
    private external fun nativeRelease(nativeHandle: Long)
    private external fun nativeDropOldSamples(nativeHandle: Long)
    private external fun nativeReleaseBuffer(nativeHandle: Long, index: Int)
    private external fun nativeFormat(handle: Long,
                                      inSamples: ByteBuffer?,
                                      offset: Int,
                                      sampleCount: Int): ResampleResult

    @Keep
    data class ResampleResult(
        val dataIndex: Int,
        val samples: ByteBuffer,
        val sampleCount: Int,
        val delaySecNum: Long,
        val delaySecDen: Long
    )

    init {
        nativeHandle = nativeInit(inFormat, outFormat, waitForNewBuffers)
    }

    fun dropOldSamples() {
        nativeDropOldSamples(nativeHandle)
    }

    fun release() {
        nativeRelease(nativeHandle)
    }

    fun releaseBuffer(index: Int) = nativeReleaseBuffer(nativeHandle, index)

    fun flush() = nativeFormat(nativeHandle, null, 0, 0)

    fun format(inSamples: ByteBuffer, samples: Int) =
        nativeFormat(nativeHandle, inSamples, inSamples.position(), samples)
}
