package com.fenriro.sdk.ve.media

import android.media.MediaFormat
import android.net.Uri
import android.os.ParcelUuid
import android.util.Size
import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.encoding.AudioEncoderThread
import com.fenriro.sdk.core.license.TestLicense
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.export.internal.ExportAudioSource
import com.fenriro.sdk.export.internal.ExportAudioThreadFactory
import com.fenriro.sdk.ve.FfmpegTools
import com.fenriro.sdk.ve.data.VideoBackgroundType
import com.fenriro.sdk.ve.data.VideoDrawParams
import com.fenriro.sdk.ve.data.VideoScaleType
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.processing.Equalizer
import com.fenriro.sdk.ve.processing.FFmpeg
import com.fenriro.sdk.ve.processing.GifMaker
import com.fenriro.sdk.ve.util.MediaComparator
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * The media engine's decoding and ffmpeg tools, run by Debian's ffmpeg through the
 * setting where the SDK looks for its tools (the native library folder); the frame geometry the
 * GL drawers take. (MediaCodec, GL and the AR player are followed in the code, not run.)
 */
@RunWith(RobolectricTestRunner::class)
class MediaEngineTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = TestLicense.reset()

    @Test
    fun decodesAudioAndRunsTheFfmpegTools() {
        FfmpegTools.install(app)

        // One second of a 441 Hz tone, mono at 44.1 kHz.
        val pcm = ByteBuffer.allocate(2 * 44100).order(ByteOrder.LITTLE_ENDIAN)
        repeat(44100) { pcm.putShort((8000 * sin(2 * Math.PI * 441 * it / 44100)).toInt().toShort()) }
        val wav = File(app.filesDir, "tone.wav")
        WavWriter.makeWav(wav, pcm.array(), 1, 44100)
        val uri = Uri.fromFile(wav)
        ShadowMediaExtractor.addTrack(
            DataSource.toDataSource(app, uri, null),
            MediaFormat.createAudioFormat("audio/raw", 44100, 1).apply { setLong(MediaFormat.KEY_DURATION, 1_000_000L) },
            ByteArray(0)
        )

        // Normalized: stereo 44.1 kHz 16-bit, both channels carrying the tone.
        val decoded = AudioDecodeWork.decode(app, uri)!!
        assertEquals(2, decoded.channels)
        assertEquals(44100, decoded.sampleRate)
        // The buffer is sized for the duration, with 1% to spare.
        val samples = decoded.byteBuffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        assertEquals(2 * 44100 * 1.01, samples.limit().toDouble(), 2.0)
        // ffmpeg spreads the mono channel over both at -3 dB: the peak 8000 becomes 5657.
        assertEquals(pcm.getShort(2 * 25) / sqrt(2.0), samples.get(2 * 25).toDouble(), 2.0)
        assertEquals(samples.get(2 * 25), samples.get(2 * 25 + 1))
        // From 0.5 s on only half of it.
        val half = AudioDecodeWork.decode(app, uri, startSec = Rational(1, 2))!!.byteBuffer
        assertEquals(44100 * 1.01, half.asShortBuffer().limit().toDouble(), 2.0)
        // The waveform: mono at 400 Hz.
        val waveform = AudioDecodeWork.decode(app, uri, AudioDecodeWork.Mode.REDUCED)!!
        assertEquals(1 to 400, waveform.channels to waveform.sampleRate)

        // A clip made by ffmpeg, turned into a looping GIF, compared with itself.
        val ffmpeg = FFmpeg(app)
        val clip = File(app.filesDir, "clip.mp4")
        assertEquals(0, ffmpeg.execute(arrayOf("-f", "lavfi", "-i", "testsrc=duration=2:size=64x48:rate=10", clip.path)).waitFor())
        val gif = File(app.filesDir, "clip.gif")
        assertTrue(GifMaker(ffmpeg).make(clip.path, GifMaker.Params(gif, fps = 5, width = 32)))
        assertTrue(MediaComparator(ffmpeg, app).isMediaTheSame(gif, gif)!!)
        val sticker = FFmpegGifDecoderProvider(app, DefaultGifFramesCache()).provide(Uri.fromFile(gif))
        assertEquals(Size(32, 24), sticker.size)
        assertTrue(sticker.frameDurationsMs.size > 5 && sticker.frameDurationsMs.all { it == 200L })

        val quiet = File(app.filesDir, "quiet.wav")
        assertTrue(Equalizer(ffmpeg).apply(wav, quiet, "volume=0.5"))
        assertEquals(wav.length().toDouble(), quiet.length().toDouble(), 100.0)
        // A broken source: the tool fails, decoding gives nothing.
        assertTrue(!Equalizer(ffmpeg).apply(File("missing.wav"), quiet, "volume=0.5"))
        app.applicationInfo.nativeLibraryDir = "/nonexistent"
        assertNull(AudioDecodeWork.decode(app, uri))
    }

    /**
     * The export's sound for a clip under a speed effect, from the export task's audio thread
     * factory (the formatter the speed effect makes is native): a second of a 441 Hz tone at
     * double speed reaches the encoder as half a second at the same pitch.
     */
    @Test
    fun exportSoundAtDoubleSpeedKeepsItsPitch() {
        FfmpegTools.install(app)
        TestLicense.install("""{"veSdk": "*"}""")
        val clip = File(app.filesDir, "clip.mp4")
        assertEquals(0, FFmpeg(app).execute(arrayOf("-f", "lavfi", "-i", "testsrc=duration=1:size=64x48:rate=10", "-f", "lavfi", "-i", "sine=frequency=441:duration=1", clip.path)).waitFor())
        val sound = ByteArrayOutputStream()
        val encoder = object : AudioEncoderThread.Encoder {
            override fun processBuffer(buffer: ByteBuffer, timestampNs: Long) {
                sound.write(ByteArray(buffer.remaining()).also { buffer.get(it) })
            }
        }
        val finished = CountDownLatch(1)
        val listener = object : AudioEncoderThread.EncoderListener {
            override fun onAudioEncodingFinished() = finished.countDown()
        }
        val clipSound = ExportAudioSource(ParcelUuid(UUID.randomUUID()), Uri.fromFile(clip), 0, 500, 0, 1000, 1f, FadeEffect.EMPTY)
        val speed = SpeedTimedEffect(VideoEffectsHelper.createSpeedEffect(2f), TimeBundle(0, 0), 0, TimeBundle(0, 1000), 1000)
        ExportAudioThreadFactory(app, emptyList(), listOf(clipSound), listOf(speed)).startAndGet(encoder, listener)
        assertTrue(finished.await(60, TimeUnit.SECONDS))

        // Half a second of 16-bit stereo at 44.1 kHz, the tone still crossing zero 441 times a second.
        val samples = ByteBuffer.wrap(sound.toByteArray()).order(ByteOrder.nativeOrder()).asShortBuffer()
        assertEquals(2 * 22050.0, samples.limit().toDouble(), 2 * 1024.0)
        val left = ShortArray(samples.limit() / 2) { samples.get(2 * it) }
        val crossings = (1 until left.size).count { left[it - 1] < 0 && left[it] >= 0 }
        assertEquals(441.0, crossings * 44100.0 / left.size, 10.0)
    }

    @Test
    fun framesArePlacedInTheDrawSize() {
        val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720).apply {
            setInteger(MediaFormat.KEY_STRIDE, 1536)
        }
        val inside = VideoDrawParams(VideoScaleType.CenterInside(VideoBackgroundType.Blur(0.5f)))
        val params = DecodeParams(format, inside, Size(1080, 1920))
        // A landscape frame fits the width of a portrait screen; the blur behind fills all of it.
        assertEquals(1f, params.vertexMatrix[0], 1e-4f)
        assertEquals(0.3164f, params.vertexMatrix[5], 1e-4f)
        assertEquals(3.1605f, params.centeredVertexMatrix[0], 1e-4f)
        // Only the visible part of the 1536-wide decoder rows is sampled.
        assertEquals(1280f / 1536, params.textureMatrix[0], 1e-6f)
        assertEquals(1536 * 720 * 3 / 2, params.normalDataSize)

        // Turned a quarter: it now stands upright and fills the height.
        params.applyExternalRotate(90)
        assertEquals(Size(720, 1280), params.rotatedDisplaySize)
        assertEquals(90, params.rotationInternal)
        assertArrayEquals(floatArrayOf(0f, -1f), floatArrayOf(params.vertexMatrix[0], params.vertexMatrix[1]), 1e-4f)
        // Filling a square, the upright frame is cut at the top and bottom.
        params.setDrawParams(VideoDrawParams(VideoScaleType.CenterCrop))
        params.setDrawSize(Size(1080, 1080))
        assertArrayEquals(floatArrayOf(-1.7778f, 1f), floatArrayOf(params.vertexMatrix[1], params.vertexMatrix[4]), 1e-4f)
    }
}
