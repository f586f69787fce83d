package ly.img.android.pesdk.utils

import ly.img.android.pesdk.backend.decoder.AudioSource

/**
 * The samples of an audio source as 16 bit PCM, read by sample index at a sample rate of the
 * caller's choice (the waveform of the audio overlay reads it this way).
 */
class PCMAudioData(val source: AudioSource, val looping: Boolean) {

    private val part = PcmPart(source)
    private var nextSampleIndex = 0L
    private var rate = 0

    /** Fills the buffer from the sample index on and returns the index after the last sample read. */
    fun readData(buffer: ShortArray, sampleIndex: Long, sampleRate: Int, channelCount: Int): Long {
        if (sampleIndex != nextSampleIndex || sampleRate != rate) {
            part.seekTo(sampleIndexToNanoTime(sampleIndex, sampleRate))
        }
        part.readData(buffer, sampleIndexToNanoTime(sampleIndex, sampleRate), sampleRate, channelCount)
        rate = sampleRate
        nextSampleIndex = sampleIndex + buffer.size / channelCount
        return nextSampleIndex
    }

    fun release() = part.release()

    override fun equals(other: Any?) = other is PCMAudioData && other.source == source

    override fun hashCode() = source.hashCode()

    companion object {
        @JvmStatic
        fun nanoTimeToSampleIndex(timeInNano: Long, sampleRate: Int): Long = timeInNano * sampleRate / 1_000_000_000L

        @JvmStatic
        fun sampleIndexToNanoTime(sampleIndex: Long, sampleRate: Int): Long = sampleIndex * 1_000_000_000L / sampleRate
    }
}
