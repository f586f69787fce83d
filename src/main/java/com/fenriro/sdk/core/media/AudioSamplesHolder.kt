/*
 * Defines a timestamped audio byte buffer that can be copied with a new timestamp or buffer;
 * release does nothing by default.
 */
package com.fenriro.sdk.core.media

import com.fenriro.sdk.core.domain.Rational
import java.nio.ByteBuffer

/**
 * Holder for audio sample raw data and time stamp.
 */
interface AudioSamplesHolder : ReleasableObject {
    val timestampSec: Rational
    val buffer: ByteBuffer

    override fun release() = Unit

    /**
     * The slice shares the same bytes, starting from the buffer's current position.
     */
    fun createNewReference(): AudioSamplesHolder = createCopy(timestampSec, buffer.slice())

    fun createCopy(timestampSec: Rational, buffer: ByteBuffer = this.buffer): AudioSamplesHolder
}
