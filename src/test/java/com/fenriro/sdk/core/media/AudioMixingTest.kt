/*
 * Feeds PCM chunks into AudioSourcesMixer by source uuid and collects what it emits through its
 * callback. One chunk from the first source alone produces nothing; after the second source adds
 * samples for the same span, one mixed chunk comes out. The other two tests give sources a start
 * or a duration. They check the timestamps of emitted chunks: silence across a gap, and an
 * open-ended source emitted alone before a later one begins. Every collected chunk is released
 * after its checks.
 */
package com.fenriro.sdk.core.media

import com.fenriro.sdk.core.domain.Rational
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Two audio sources mixed into one PCM stream, each at its own volume. The sample mixing
 * is native (libnative-core-sdk, here the stand-in built from stubs/native). Robolectric's runner
 * keeps the library in the same class loader as the other SDK tests: a JVM loads it for one only.
 */
@RunWith(RobolectricTestRunner::class)
class AudioMixingTest {

    /**
     * Fills frames × channelCount shorts with one value; for 441 stereo frames that is 882 shorts,
     * or 1764 bytes at 4 bytes a frame.
     */
    private fun pcm(value: Short, frames: Int): ByteBuffer =
        ByteBuffer.allocateDirect(frames * RecordingParams.audioSampleSize).order(ByteOrder.nativeOrder()).apply {
            repeat(frames * RecordingParams.channelCount) { putShort(value) }
            // Writing moved the position to the end; rewinding lets the mixer read the samples
            // from the start.
            rewind()
        }

    @Test
    fun sourcesAreMixedAtTheirVolumes() {
        val music = AudioSourcesMixer.Source(volume = 1f)
        val voice = AudioSourcesMixer.Source(volume = 0.5f)
        val chunks = mutableListOf<AudioSamplesHolder>()
        val mixer = AudioSourcesMixer(listOf(music, voice)) { chunks += it }

        // Music alone emits nothing while voice, which covers the same time, has no samples yet.
        mixer.addSamples(music.uuid, pcm(1000, 441), Rational())
        assertEquals(0, chunks.size)
        // The result is consistent with summing the samples at their volumes: 1000 × 1 + 2000 ×
        // 0.5 = 2000.
        mixer.addSamples(voice.uuid, pcm(2000, 441), Rational())

        val chunk = chunks.single()
        assertEquals(Rational(), chunk.timestampSec)
        val samples = chunk.buffer.order(ByteOrder.nativeOrder()).asShortBuffer()
        // 441 frames × 2 channels = 882 samples, with both the first and the last at the mixed
        // value.
        assertEquals(441 * 2, samples.remaining())
        assertEquals(2000.toShort(), samples.get(0))
        assertEquals(2000.toShort(), samples.get(441 * 2 - 1))
        // The mixer's clock advances by 441 frames at 44,100 Hz, which is 10 ms.
        assertEquals(Rational(441, 44_100), mixer.currentTimestampSec)
        chunk.release()
    }

    @Test
    fun silenceFillsAGapOfPartFramesBeforeALaterSource() {
        // The 3 ms gap is 529.2 bytes, not a whole number of 4-byte frames.
        val music = AudioSourcesMixer.Source(durationSec = Rational(1, 100), volume = 1f)
        // Music covers exactly its 441 frames, 0 to 10 ms, and voice begins at 13 ms, leaving a
        // gap with no source.
        val voice = AudioSourcesMixer.Source(startSec = Rational(13, 1000), volume = 0.5f)
        val chunks = mutableListOf<AudioSamplesHolder>()
        val mixer = AudioSourcesMixer(listOf(music, voice)) { chunks += it }

        mixer.addSamples(music.uuid, pcm(1000, 441), Rational())
        mixer.addSamples(voice.uuid, pcm(2000, 441), Rational())

        // The chunks come out as music at 0, silence at 10 ms and voice at 13 ms, so the
        // part-frame silence does not shift voice's stamp.
        assertEquals(listOf(Rational(), Rational(1, 100), Rational(13, 1000)), chunks.map { it.timestampSec })
        chunks.forEach { it.release() }
    }

    @Test
    fun openEndedSourceKeepsPlayingBeforeALaterSource() {
        val music = AudioSourcesMixer.Source(volume = 1f)
        // Music has no duration, so it keeps playing; voice begins at 20 ms.
        val voice = AudioSourcesMixer.Source(startSec = Rational(1, 50), volume = 0.5f)
        val chunks = mutableListOf<AudioSamplesHolder>()
        val mixer = AudioSourcesMixer(listOf(music, voice)) { chunks += it }

        mixer.addSamples(music.uuid, pcm(1000, 441), Rational())
        // This chunk, 10 to 20 ms, ends before voice starts, so it is emitted without waiting for
        // voice.
        mixer.addSamples(music.uuid, pcm(1000, 441), Rational(1, 100))

        assertEquals(listOf(Rational(), Rational(1, 100)), chunks.map { it.timestampSec })
        // The unchanged 1000 shows music at volume 1 with nothing mixed in.
        assertEquals(1000.toShort(), chunks[1].buffer.order(ByteOrder.nativeOrder()).asShortBuffer().get(0))
        chunks.forEach { it.release() }
    }
}
