/*
 * Decodes the audio track of a URI into one ByteBuffer covering startSec to endSec, both clipped
 * to the file's duration. Construction first computes that span in nanoseconds, then asks the
 * provider for decoders wired to two listeners. The format listener stores the output format and
 * allocates the sample buffer. The frame listener copies each decoded buffer into it, trimming
 * bytes before startSec and after endSec, and asks the current decoder to stop once endSec is
 * reached. decode plays the decoders in order, then wraps the filled buffer in AudioData.
 */
package com.fenriro.sdk.ve.media

import android.content.Context
import android.net.Uri

import androidx.annotation.VisibleForTesting

import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.core.media.RecordingParams
import com.fenriro.sdk.ve.ext.TimeUtils

import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit

/**
 * The constructor is private, so instances come only from the companion decode functions, and each
 * instance serves a single decode call.
 */
class AudioDecodeWork private constructor(
    private val context: Context,
    private val sourceUri: Uri,
    mode: Mode,
    decodersProvider: AudioDecodeWorkDecodersProvider,
    startSec: Rational,
    endSec: Rational
) {

    private val decodedDurationNanos: Long
    /**
     * Both this and format are set only by formatListener, so the format callback must have fired
     * before decode builds its AudioData.
     */
    private lateinit var decodedSamples: ByteBuffer

    private val decoders: List<AudioDecoder>
    private var currentDecoderIndex = 0
    /**
     * The frame listener stops and releases buffers through this, so it always refers to whichever
     * decoder decode is playing at that moment.
     */
    private val currentDecoder get() = decoders[currentDecoderIndex]

    private lateinit var format: AudioDecoder.Format

    init {
        // The duration in milliseconds over 1000 gives seconds as an exact fraction.
        val durationSec = Rational(
            DurationExtractor(false).extractDurationMilliSec(context, sourceUri),
            1000L
        )
        // For a 10 s file with startSec 2 and the default endSec, the end clips to 10, giving (10
        // - 2) * 10^9 = 8_000_000_000 ns. If startSec is past the end, both bounds clip to the
        // duration and the result is 0.
        decodedDurationNanos = (endSec.coerceAtMost(durationSec) - startSec.coerceAtMost(durationSec))
            .times(Rational(TimeUnit.SECONDS.toNanos(1L), 1L))
            .toLong()
    }

    private val formatListener = object : AudioDecoder.FormatListener {
        override fun onAudioFormatLoaded(format: AudioDecoder.Format) {
            this@AudioDecodeWork.format = format
            decodedSamples =
                TimeUtils.allocateAudioBuffer(decodedDurationNanos, format.channelCount, format.sampleRate)
        }
    }

    private val frameListener = object : AudioDecoder.FrameListener {
        override fun onAudioBufferDecoded(
            format: AudioDecoder.Format,
            bufferIndex: Int,
            data: ByteBuffer,
            presentationTimeSec: Rational,
            sampleCount: Int
        ) {
            // Buffers with no samples copy nothing but are still released below.
            if (sampleCount != 0) {
                val bytesPerSample = TimeUtils.getBytesPerSample(format.format)

                data.rewind()
                // This keeps only the filled part of the buffer, e.g. 2 channels * 1024 samples *
                // 2 bytes = 4096 bytes.
                data.limit(format.channelCount * sampleCount * bytesPerSample)

                val dataDuration = Rational(sampleCount.toLong(), format.sampleRate.toLong())
                if (presentationTimeSec < startSec) {
                    val toSkip = startSec - presentationTimeSec
                    // The skip in bytes is seconds * bytes * channels * rate, e.g. 0.01 s * 2 * 2
                    // * 48000 = 1920. A raw 1923 would be aligned down to 1920 for a 4-byte frame.
                    toSkip.times(
                        Rational(
                            RecordingParams.audioFormatBytes.toLong() *
                                format.channelCount *
                                format.sampleRate
                        )
                    ).toInt().let { bytesToSkip ->
                        // align to a whole frame of all channels
                        val toSkip_ = bytesToSkip - bytesToSkip % (format.channelCount * bytesPerSample)
                        // If the skip reaches the end of the data, the whole buffer falls before
                        // startSec and nothing is copied.
                        if (toSkip_ < data.limit()) {
                            data.position(toSkip_)
                            if (presentationTimeSec + dataDuration >= endSec) {
                                // The buffer also reaches past endSec, so its tail is trimmed too.
                                currentDecoder.requestStop()
                                val bytesToDiscard = (presentationTimeSec + dataDuration - endSec).times(
                                    Rational(
                                        RecordingParams.audioFormatBytes.toLong() *
                                            format.channelCount *
                                            format.sampleRate
                                    )
                                ).toInt()
                                val toDiscard_ =
                                    bytesToDiscard - bytesToDiscard % (format.channelCount * bytesPerSample)
                                // The limit never drops below the new position, so when the tail
                                // covers the rest of the buffer, the put copies nothing.
                                data.limit((data.limit() - toDiscard_).coerceAtLeast(toSkip_))
                            }
                            // put copies only the bytes from position to limit and advances
                            // decodedSamples' own position.
                            decodedSamples.put(data)
                        }
                    }
                } else if (presentationTimeSec + dataDuration >= endSec) {
                    // The current buffer is still trimmed and copied after the stop request.
                    currentDecoder.requestStop()

                    val tail = presentationTimeSec + dataDuration - endSec
                    tail.times(
                        Rational(
                            RecordingParams.audioFormatBytes.toLong() *
                                format.channelCount *
                                format.sampleRate
                        )
                    ).toInt().let { bytesToDiscard ->
                        // align to a whole frame of all channels
                        val toDiscard_ = bytesToDiscard - bytesToDiscard % (format.channelCount * bytesPerSample)
                        // A tail as long as the whole buffer means nothing inside the range is
                        // left, so the buffer is skipped.
                        if (toDiscard_ < data.limit()) {
                            data.limit(data.limit() - toDiscard_)
                            decodedSamples.put(data)
                        }
                    }
                } else {
                    decodedSamples.put(data)
                }
            }
            // Every buffer goes back to the decoder, whether or not it was copied.
            currentDecoder.releaseBuffer(bufferIndex)
        }
    }

    /**
     * This block follows the listener properties because initializers run in declaration order,
     * and before them the listeners would still be unassigned.
     */
    init {
        decoders = decodersProvider.provide(
            context,
            sourceUri,
            formatListener,
            frameListener,
            mode.format
        )
    }

    fun decode(): AudioData? {
        // takeWhile stops at the first decoder whose play returns FINISHED and sets
        // currentDecoderIndex before each play. With two decoders where the second finishes, the
        // list holds one entry. If none finish, or the list is empty, its size equals the decoder
        // count and null is returned.
        val finished = decoders.withIndex().takeWhile { (index, decoder) ->
            currentDecoderIndex = index
            decoder.play() != MediaDecoder.PlayResult.FINISHED
        }

        if (finished.size == decoders.size) {
            return null
        }

        // Every decoder is cleared, including any that were never played.
        decoders.forEach(MediaDecoder::clear)
        return AudioData(
            decodedSamples,
            format.channelCount,
            format.sampleRate,
            decodedDurationNanos
        )
    }

    enum class Mode(val format: AudioDecoder.Format) {
        /**
         * Decode without changes
         */
        AS_IS(
            AudioDecoder.Format(
                format = RecordingParams.audioFormatEncoding,
                channelCount = -1,
                sampleRate = -1
            )
        ),

        /**
         * Decode and keep default format
         */
        NORMALIZED(
            AudioDecoder.Format(
                format = RecordingParams.audioFormatEncoding,
                channelCount = RecordingParams.channelCount,
                sampleRate = RecordingParams.audioSampleRate
            )
        ),

        /**
         * Decode to mono at a reduced sample rate
         */
        REDUCED(
            AudioDecoder.Format(
                format = RecordingParams.audioFormatEncoding,
                channelCount = 1, // mono
                sampleRate = REDUCED_SAMPLE_RATE // Hz
            )
        )
    }

    companion object {

        private const val REDUCED_SAMPLE_RATE = 400

        /**
         * The default endSec is clipped to the file's duration during construction, so the whole
         * track from startSec is decoded.
         */
        @JvmStatic
        fun decode(
            context: Context,
            sourceUri: Uri,
            mode: Mode = Mode.NORMALIZED,
            // include 0 seconds of audio track
            startSec: Rational = Rational(),
            // include the entire audio track by default. In practice, this means inclusion until the very
            // end of the audio file.
            endSec: Rational = Rational(Long.MAX_VALUE, 1L)
        ): AudioData? =
            AudioDecodeWork(
                context = context,
                sourceUri = sourceUri,
                mode = mode,
                decodersProvider = AudioDecodeWorkDecodersProvider.DEFAULT,
                startSec = startSec,
                endSec = endSec
            ).decode()

        /**
         * Same as above, but with a caller-supplied provider in place of DEFAULT.
         */
        @JvmStatic
        @VisibleForTesting
        fun decode(
            context: Context,
            sourceUri: Uri,
            mode: Mode = Mode.NORMALIZED,
            decodersProvider: AudioDecodeWorkDecodersProvider,
            // include 0 seconds of audio track (for easier passing default values to child method)
            startSec: Rational = Rational(),
            // include the entire audio track by default, In practice, this means inclusion until the very
            // end of the audio file.
            endSec: Rational = Rational(Long.MAX_VALUE, 1L)
        ): AudioData? = AudioDecodeWork(
            context = context,
            sourceUri = sourceUri,
            mode = mode,
            decodersProvider = decodersProvider,
            startSec = startSec,
            endSec = endSec
        ).decode()
    }
}
