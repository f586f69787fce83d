package com.fenriro.sdk.ve.media

import androidx.annotation.Keep

import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.media.RecordingParams

import java.nio.ByteBuffer

interface AudioDecoder : MediaDecoder {
    /**
     * Keeps the class and member names intact through code shrinking.
     */
    @Keep
    data class Format(val format: Int, val channelCount: Int, val sampleRate: Int) {
        companion object {
            /**
             * Same values as AudioDecodeWork.Mode.NORMALIZED.
             */
            val DEFAULT = Format(
                format = RecordingParams.audioFormatEncoding,
                channelCount = RecordingParams.channelCount,
                sampleRate = RecordingParams.audioSampleRate
            )
        }
    }

    /**
     * Every delivered bufferIndex must be handed back through releaseBuffer, even when the data is
     * not used.
     */
    interface FrameListener {
        /**
         * Called after decoding every audio buffer
         *
         * @param [format] of the decoded buffer
         * @param [bufferIndex] of the buffer for [releaseBuffer] method
         * @param [audioBuffer] with decoded data
         * @param [presentationTimeSec] of the buffer
         * @param [sampleCount] of the buffer
         * @see [format.channelCount]
         */
        fun onAudioBufferDecoded(
            format: Format,
            bufferIndex: Int,
            audioBuffer: ByteBuffer,
            presentationTimeSec: Rational,
            sampleCount: Int
        )

        /**
         * This is a no-op by default, so listeners only need to implement onAudioBufferDecoded.
         */
        fun onBufferQueueStatusUpdated(availableCount: Int) {}
    }

    interface FormatListener {
        fun onAudioFormatLoaded(format: Format)
    }
}
