/*
 * An AudioSamplesHolder that carries only a timestamp: its buffer is empty, and createCopy takes
 * the new timestamp but drops the passed buffer.
 */
package com.fenriro.sdk.ve.media

import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.media.AudioSamplesHolder
import java.nio.ByteBuffer

internal data class FormatterEofHolder(override val timestampSec: Rational) : AudioSamplesHolder {
    override val buffer: ByteBuffer = ByteBuffer.allocate(0)

    override fun createCopy(timestampSec: Rational, buffer: ByteBuffer): FormatterEofHolder {
        return FormatterEofHolder(timestampSec)
    }
}
