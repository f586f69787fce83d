/*
 * Audio samples held as a buffer with a rational timestamp in seconds.
 */
package com.fenriro.sdk.core.media

import com.fenriro.sdk.core.domain.Rational
import java.nio.ByteBuffer

data class SimpleAudioSamplesHolder(
        override val timestampSec: Rational,
        override val buffer: ByteBuffer
) : AudioSamplesHolder {

    /**
     * Builds a new holder from the arguments alone. Nothing is taken from this instance.
     */
    override fun createCopy(timestampSec: Rational, buffer: ByteBuffer): SimpleAudioSamplesHolder =
        SimpleAudioSamplesHolder(timestampSec, buffer)

    companion object {
        val EMPTY = SimpleAudioSamplesHolder(Rational(), ByteBuffer.allocate(0))
    }
}
