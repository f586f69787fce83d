/*
 * Decodes an audio source to 16 bit PCM with the platform extractor and MediaCodec. Samples are
 * handed out at any rate and channel count. seekTo or readData opens the codec on first use, and
 * it is kept until release. Decoded interleaved samples queue in pending; readData ignores its
 * time argument and just continues from that queue, so a new position needs seekTo first.
 */
package ly.img.android.pesdk.utils

import android.media.MediaCodec
import android.media.MediaFormat
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.model.chunk.Releasable

/**
 * The sound of an audio source as 16 bit PCM: it decodes the source with the platform's codec
 * and hands out the samples of any time, resampled to the rate and channel count asked for.
 */
class PcmPart(private val source: AudioSource) : Releasable {

    private var extractor: android.media.MediaExtractor? = null
    private var decoder: MediaCodec? = null
    /**
     * Placeholders until open reads the track's own rate and channel count.
     */
    private var sourceRate = 44100
    private var sourceChannels = 2
    private val pending = ArrayDeque<Short>()
    private var pendingTimeInNano = 0L
    private var endOfStream = false
    private val info = MediaCodec.BufferInfo()

    fun getSource(): AudioSource = source

    private fun open(): Boolean {
        // A missing format or extractor leaves the codec closed, and readData then returns
        // silence.
        if (decoder != null) return true
        val format = source.fetchFormatInfo() ?: return false
        val opened = source.openExtractor() ?: return false
        opened.selectTrack(format.trackIndex)
        sourceRate = format.sampleRate
        sourceChannels = format.channelCount
        decoder = MediaCodec.createDecoderByType(format.native.getString(MediaFormat.KEY_MIME)!!).apply {
            configure(format.native, null, null, 0)
            start()
        }
        extractor = opened
        return true
    }

    /** Continues reading at the time (nanoseconds) of the source. */
    fun seekTo(timeInNano: Long) {
        if (!open()) return
        // The extractor lands on the sync sample at or before the time. The flush and the cleared
        // queue drop data from the old position, so decoding restarts there.
        extractor?.seekTo(TimeUnit.NANOSECONDS.toMicros(timeInNano), android.media.MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
        decoder?.flush()
        pending.clear()
        pendingTimeInNano = timeInNano
        endOfStream = false
    }

    /**
     * Fills the buffer with the samples from the time on (silence where the source has none) and
     * returns the time reached.
     */
    fun readData(buffer: ShortArray, timeInNano: Long, sampleRate: Int, channelCount: Int): Long {
        buffer.fill(0)
        // Without a codec the buffer stays silent, but the returned time still advances by the
        // buffer's length.
        if (!open()) return timeInNano + howLongIs(buffer.size * 2, sampleRate, channelCount)
        val frames = buffer.size / channelCount
        // Example: 1024 frames at 22050 Hz from a 44100 Hz source need 2048 source frames.
        val sourceFrames = (frames.toLong() * sourceRate / sampleRate).toInt()
        while (pending.size < sourceFrames * sourceChannels && decodeMore()) Unit
        val available = minOf(pending.size / sourceChannels, sourceFrames)
        // Only samples taken here leave pending; the rest stay queued for the next call.
        val taken = ShortArray(available * sourceChannels) { pending.removeFirst() }
        for (frame in 0 until frames) {
            // Resamples by taking the nearest earlier source frame.
            val sourceFrame = (frame.toLong() * sourceRate / sampleRate).toInt()
            // If the stream ran short, the rest of the buffer keeps the zeros from fill.
            if (sourceFrame >= available) break
            for (channel in 0 until channelCount) {
                // The channel index is capped, so a mono source feeds every output channel.
                buffer[frame * channelCount + channel] = taken[sourceFrame * sourceChannels + minOf(channel, sourceChannels - 1)]
            }
        }
        // Example: 4096 shorts in 2 channels at 44100 Hz is 8192 bytes, or 2048 frames, which is
        // 46439909 ns.
        return timeInNano + howLongIs(buffer.size * 2, sampleRate, channelCount)
    }

    private fun decodeMore(): Boolean {
        val codec = decoder ?: return false
        val input = extractor ?: return false
        if (endOfStream) return false
        // Waits up to 10 ms for an input buffer; on timeout this round feeds nothing.
        val inIndex = codec.dequeueInputBuffer(10_000)
        if (inIndex >= 0) {
            val size = input.readSampleData(codec.getInputBuffer(inIndex)!!, 0)
            // A negative size means the extractor is out of samples, so an end-of-stream marker is
            // queued.
            if (size < 0) {
                codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
            } else {
                codec.queueInputBuffer(inIndex, 0, size, input.sampleTime, 0)
                input.advance()
            }
        }
        val outIndex = codec.dequeueOutputBuffer(info, 10_000)
        if (outIndex >= 0) {
            val shorts = codec.getOutputBuffer(outIndex)!!.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
            while (shorts.hasRemaining()) pending.addLast(shorts.get())
            codec.releaseOutputBuffer(outIndex, false)
            if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) endOfStream = true
        }
        // Turns false once the end flag has come out, which stops the loop in readData.
        return !endOfStream
    }

    override fun release() {
        try {
            decoder?.stop()
            decoder?.release()
            extractor?.release()
        } catch (e: Exception) {
        }
        decoder = null
        extractor = null
    }

    companion object {
        /** How long (nanoseconds) the bytes of 16 bit PCM at the rate and channel count play. */
        @JvmStatic
        fun howLongIs(bytes: Int, sampleRate: Int, channelCount: Int): Long =
            bytes.toLong() / (2L * channelCount) * 1_000_000_000L / sampleRate
    }
}
