/*
 * Exercises the AR layer's building blocks. Player renders StreamInput frames to an IOutput in
 * manual mode, and OffscreenEffectPlayer returns processed images to its listener.
 * VideoFileRecorder moves through its recording states, while FramePixelBuffer and
 * YuvConversionMatrices are checked for plane layout and colour values. The i420 helper builds
 * tightly packed I420 buffers shared by several tests. Each test makes and closes its own objects,
 * so no state passes between them.
 */
package com.fenriro.sdk.player

import android.util.Size
import com.fenriro.sdk.core.gl.EglCore
import com.fenriro.sdk.effect_player.CameraOrientation
import com.fenriro.sdk.effect_player.ColorRange
import com.fenriro.sdk.effect_player.ColorStd
import com.fenriro.sdk.frame.FramePixelBuffer
import com.fenriro.sdk.frame.FramePixelBufferFormat
import com.fenriro.sdk.input.StreamInput
import com.fenriro.sdk.internal.YuvConversionMatrices
import com.fenriro.sdk.internal.gl.GLOrientableTextureReader
import com.fenriro.sdk.offscreen.ImageOrientation
import com.fenriro.sdk.offscreen.ImageProcessResult
import com.fenriro.sdk.offscreen.OEPImageFormat
import com.fenriro.sdk.offscreen.OffscreenEffectPlayer
import com.fenriro.sdk.offscreen.OffscreenEffectPlayerConfig
import com.fenriro.sdk.output.IOutput
import com.fenriro.sdk.render_target.OpenGLRenderTarget
import com.fenriro.sdk.types.FullImageData
import com.fenriro.sdk.types.PixelFormat
import com.fenriro.sdk.video.RecordingState
import com.fenriro.sdk.video.VideoFileRecorder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The AR player layer on the effect player stand-in; GL runs on Robolectric's EGL and GL
 * shadows, so frames are handed on but no pixels are drawn.
 */
@RunWith(RobolectricTestRunner::class)
class ArPlayerLayerTest {

    /**
     * Lays out tightly packed I420: a full-size Y plane, then U and V at half width and half
     * height, with pixel stride 1. For 640x360 the buffer is 345600 bytes, the offsets are 0,
     * 230400 and 288000, and the row strides are 640, 320 and 320.
     */
    private fun i420(width: Int, height: Int, format: FramePixelBufferFormat) = FramePixelBuffer(
        ByteBuffer.allocateDirect(width * height * 3 / 2),
        intArrayOf(0, width * height, width * height * 5 / 4),
        intArrayOf(width, width / 2, width / 2), intArrayOf(1, 1, 1), width, height, format
    )

    @Test
    fun playerDrawsStreamFramesToItsOutputs() {
        val player = Player()
        val input = StreamInput()
        val presented = mutableListOf<Long>()
        // Records the frameTimeNanos of every render target the player presents, so the test can
        // match them to pushed timestamps.
        player.use(input, IOutput { presented += (it as OpenGLRenderTarget).frameTimeNanos })
        // Frames come from the screen's vsync until the player is put in manual mode.
        assertThrows(RuntimeException::class.java) { player.render() }
        player.setRenderMode(Player.RenderMode.MANUAL)
        assertFalse(player.render()) // not playing
        player.play()
        assertFalse(player.render()) // no frame yet

        // A landscape frame turned a quarter: the effect takes it upright, 360x640.
        input.push(i420(640, 360, FramePixelBufferFormat.I420_BT709_VIDEO), Orientation.RIGHT, false, 42L)
        assertTrue(player.render())
        assertEquals(listOf(42L), presented)
        // The input was 640x360 turned a quarter, so the effect reports width and height swapped:
        // 360x640.
        val effectSize = player.effectPlayer.effectManager().effectSize()
        assertEquals(360, effectSize.width)
        assertEquals(640, effectSize.height)
        player.close()
    }

    @Test
    fun offscreenPlayerGivesProcessedImagesToItsListener() {
        val config = OffscreenEffectPlayerConfig.newBuilder(Size(1280, 720), null).build()
        val player = OffscreenEffectPlayer(RuntimeEnvironment.getApplication(), config, "effects/Beauty")
        val results = LinkedBlockingQueue<ImageProcessResult>()
        val scripts = LinkedBlockingQueue<String>()
        // Every processed image is put into the queue; no second argument is given.
        player.setImageProcessListener({ results.put(it) }, null)
        player.evalJs("Beauty.enable()") { scripts.put(it) } // answered: the loading effect is on
        assertEquals("", scripts.poll(5, TimeUnit.SECONDS))

        // Counted down by the release callback given with the image, showing the player has handed
        // the input back.
        val released = CountDownLatch(1)
        val frame = i420(1280, 720, FramePixelBufferFormat.I420_BT709_VIDEO)
        // Row strides 1280, 640 and 640 with pixel stride 1 match the packed layout from
        // i420(1280, 720).
        val image = FullImageData(
            Size(1280, 720), frame.getPlane(0), frame.getPlane(1), frame.getPlane(2), 1280, 640, 640, 1, 1, 1,
            FullImageData.Orientation(CameraOrientation.DEG_90, false, 0), null, ColorRange.VIDEO, ColorStd.BT709
        )
        player.processFullImageDataNoSkip(image, { released.countDown() }, 7L)

        val result = results.poll(5, TimeUnit.SECONDS)!!
        assertTrue(released.await(5, TimeUnit.SECONDS))
        assertEquals(OEPImageFormat.I420_BT709_VIDEO, result.format) // the input's own format
        assertEquals(7L, result.timestamp)
        // 1280x720 in, 720x1280 out: width and height are swapped.
        assertEquals(720, result.width) // the player's vertical picture
        assertEquals(1280, result.height)
        // Plane 1 begins straight after a full Y plane of 720 * 1280 = 921600 bytes.
        assertEquals(720 * 1280, result.getOffsetOfPlane(1))
        // The result buffer is exactly the minimum YUV size for 720x1280, with no extra room.
        assertEquals(GLOrientableTextureReader.calculateMinYuvBufferSize(720, 1280), result.buffer.capacity())
        player.release()
    }

    @Test
    fun videoFileRecorderPausesResumesAndStops() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "ar.mp4")
        val recorder = VideoFileRecorder()
        val states = mutableListOf<RecordingState>()
        recorder.setRecordingStateChangedListener { states += it }
        recorder.pauseRecording() // not started: nothing changes
        assertEquals(RecordingState.STOPPED, recorder.recordingState)

        // Start must come before the muxer and surface are made, and one frame is given before
        // pausing. Each transition is recorded in order by the listener.
        recorder.startRecording(file)
        recorder.initializeMuxerAndSurface(EglCore(null, EglCore.FLAG_RECORDABLE), Size(320, 240))
        recorder.frameAvailable(System.nanoTime())
        recorder.pauseRecording()
        recorder.resumeRecording()
        recorder.close()

        assertEquals(
            listOf(RecordingState.IN_PROGRESS, RecordingState.PAUSED, RecordingState.IN_PROGRESS, RecordingState.STOPPED),
            states
        )
        // After close the output file exists on disk.
        assertTrue(file.exists())

        // Stopped before any muxer was made: it stops without one.
        VideoFileRecorder().apply { startRecording(file); close() }.also { assertEquals(RecordingState.STOPPED, it.recordingState) }
    }

    @Test
    fun frameBuffersAndColourConversion() {
        val frame = i420(8, 4, FramePixelBufferFormat.I420_BT601_FULL)
        // For 8x4: plane 1 is 4 wide, and its offset is the 8 * 4 = 32 bytes of the Y plane.
        assertEquals(3, frame.numberOfPlanes)
        assertEquals(4, frame.getWidthOfPlane(1))
        assertEquals(8 * 4, frame.getOffsetOfPlane(1))
        assertEquals(4 * (2 - 1) + 4, frame.getPlane(2).remaining()) // up to the plane's last pixel
        assertEquals(ColorStd.BT601, frame.format.colorStandard)

        // White in the video range: Y 235, U and V 128 (of 255).
        val m = YuvConversionMatrices.getConvMatrixFromRgbToYuv(ColorStd.BT709, ColorRange.VIDEO)
        assertEquals(235f / 255f, m[0] + m[1] + m[2] + m[3], 1e-5f)
        assertEquals(128f / 255f, m[4] + m[5] + m[6] + m[7], 1e-5f)
        assertEquals(128f / 255f, m[8] + m[9] + m[10] + m[11], 1e-5f)
        // BGRA is refused as an output format for the texture reader.
        assertThrows(RuntimeException::class.java) { GLOrientableTextureReader().setFormat(PixelFormat.BGRA) }
    }

    @Test
    fun paddedI420PlanesAreReadInTurn() {
        // 8x4 with rows padded to 16 bytes, as camera buffers often are.
        val frame = FramePixelBuffer(
            ByteBuffer.allocateDirect(16 * 4 + 16 * 2 * 2), intArrayOf(0, 64, 96), intArrayOf(16, 16, 16),
            intArrayOf(1, 1, 1), 8, 4, FramePixelBufferFormat.I420_BT601_FULL
        )
        // The last row is not counted with its padding: Y gives 3 * 16 + 8 = 56, and U and V each
        // give 16 + 4 = 20.
        assertEquals(16 * 3 + 8, frame.getPlane(0).remaining())
        assertEquals(16 + 4, frame.getPlane(1).remaining())
        assertEquals(16 + 4, frame.getPlane(2).remaining())
    }

    @Test
    fun rgbaResultPlaneHoldsTheWholeFrame() {
        // RGBA uses a single plane, so plane 0 must cover the whole minimum buffer.
        val size = GLOrientableTextureReader.calculateMinBufferSize(100, 60, PixelFormat.RGBA)
        val result = ImageProcessResult(
            100, 60, OEPImageFormat.RGBA, 0L, ImageOrientation.getForBufferFrame(0), ByteBuffer.allocateDirect(size)
        )
        assertEquals(size, result.getPlaneBuffer(0).remaining())
    }
}
