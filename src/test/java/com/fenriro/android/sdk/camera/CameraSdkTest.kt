/*
 * Runs the camera SDK under Robolectric in two tests. One test drives SdkManager's settings, its
 * effect calls and its event delivery across threads. The other drives Camera2 against a shadowed
 * back camera. A dynamic proxy stands in for the effect player and logs each call as a string, so
 * effect calls can be compared as a list. Callbacks sent from a worker thread are checked only
 * after idle() drains the main looper, and the test relies on nothing arriving before that drain.
 */
package com.fenriro.android.sdk.camera

import android.graphics.Bitmap
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.util.Range
import android.util.Size
import android.view.SurfaceView
import com.fenriro.sdk.cameraui.ext.release
import com.fenriro.sdk.core.EditorEffectPlayer
import com.fenriro.sdk.core.HardwareClass
import com.fenriro.sdk.core.gl.EglCore
import com.fenriro.sdk.core.params.FullImageDataParams
import com.fenriro.sdk.core.pip.PictureInPictureProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import java.lang.reflect.Proxy
import java.nio.ByteBuffer

/**
 * The camera SDK. GL and the camera's frames can't run here, so the render pipeline never
 * starts (there is no preview surface); the manager keeps the settings for it and refuses to record
 * or take a photo, and the events the camera and render threads send reach the screen on the main
 * thread. The camera controller runs its open and preview steps against Robolectric's camera.
 */
@RunWith(RobolectricTestRunner::class)
class CameraSdkTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Filled by the proxy in call order; the first test asserts on its whole contents.
     */
    private val effectCalls = mutableListOf<String>()
    /**
     * Each call is logged as its method name, plus its first argument in parentheses when there
     * are arguments. For example, setBeautyIntensity(0.5f) logs "setIntensity(0.5)". Every call
     * returns null.
     */
    private val effectPlayer = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(EditorEffectPlayer::class.java)) { _, method, args ->
        effectCalls += method.name + (args?.firstOrNull()?.let { "($it)" } ?: "")
        null
    } as EditorEffectPlayer

    /**
     * Runs the tasks queued on the main looper, which is where the wrappers deliver their
     * callbacks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun managerKeepsSettingsAndDeliversEvents() {
        val sdk = SdkManager(app, effectPlayer, true, object : PictureInPictureProvider {
            override fun providePictureInPictureVideoSource(context: android.content.Context, egl: EglCore) = error("unused")
        })
        sdk.setCameraFacing(CameraFacing.BACK)
        sdk.setFlashEnabled(true)
        sdk.setLutEffect("/luts/warm.png")
        sdk.attachSurface(SurfaceView(app), Size(720, 1280), HardwareClass.PERF_C3_MEDIUM, CameraFpsMode.FIXED)
        sdk.openCamera()
        assertTrue(sdk.isCameraRequested)
        assertFalse(sdk.startVideoRecording("/video.mp4", RecordingOptions(isMicEnabled = true), 1f))
        assertFalse(sdk.takePhoto())
        sdk.loadEffect("/effects/Mirror", null)
        sdk.setBeautyIntensity(0.5f)
        // Only these two calls reach the effect player; the settings, surface and camera calls
        // above add nothing to the log.
        assertEquals(listOf("loadEffectAsync(/effects/Mirror)", "setIntensity(0.5)"), effectCalls)

        val events = mutableListOf<String>()
        sdk.recordingCallback = object : RecordingCallback {
            override fun onRecordingChanged(started: Boolean) { events += "recording=$started" }
            override fun onCameraStatus(opened: Boolean) { events += "opened=$opened" }
            override fun onCameraError(error: Exception) { events += "error=${error.message}" }
            override fun onCameraInfo(info: String) = Unit
            override fun onCameraFps(fps: Int) { events += "fps=$fps" }
            override fun onHighResPhoto(photo: FullImageDataParams) = Unit
            override fun onPhotoTaken(photo: Bitmap) = Unit
        }
        sdk.frameSink = object : FrameSink {
            override fun onPhotoReady(photo: ByteBuffer, width: Int, height: Int) { events += "photo=${width}x$height" }
            override fun onRenderFps(fps: Int) = Unit
            override fun onRecordingProgress(durationMs: Long) { events += "progress=$durationMs" }
            override fun onRecordingFinished(info: RecordedVideoInfo) { events += "finished=${info.path}" }
            override fun onRecordingCancelled() = Unit
            override fun onSnapshotSaved(path: String) = Unit
        }
        // The camera and render threads report through their wrappers, from their own threads.
        val cameraEvents = CallbackWrapper(sdk)
        // Both wrappers report to whichever recordingCallback and frameSink the manager holds, so
        // the callbacks must be set before these sends.
        val output = FrameOutput(sdk)
        Thread {
            cameraEvents.sendCameraStatus(true)
            // The second identical opened status is sent on purpose; the expected list holds
            // "opened=true" only once.
            cameraEvents.sendCameraStatus(true)
            cameraEvents.sendFps(30)
            cameraEvents.sendError("Cannot open camera.")
            output.onRecordingProgress(1_500)
            output.onRecordingFinished(RecordedVideoInfo("/video.mp4", true))
            output.onPhotoReady(ByteBuffer.allocate(4), 1, 1)
        }.apply { start(); join() }
        // Nothing is delivered on the sending thread; every callback waits for the main looper.
        assertTrue(events.isEmpty())
        idle()
        // Delivery keeps the order of sending across both wrappers: camera events first, then
        // recording progress, the finish and the photo.
        assertEquals(
            listOf("opened=true", "fps=30", "error=Cannot open camera.", "progress=1500", "finished=/video.mp4", "photo=1x1"),
            events
        )

        // The screen's release restores the defaults.
        sdk.release()
        // The facing set earlier was already BACK, so this checks the default holds after release.
        // The flash and LUT checks confirm those settings are actually cleared.
        assertEquals(CameraFacing.BACK, sdk.cameraFacing)
        assertFalse(sdk.flashEnabled)
        assertNull(sdk.lutPath)
    }

    @Test
    fun cameraOpensTheBackCameraAndClosesIt() {
        // One back camera with a 4000x3000 active array, a maximum digital zoom of 4 and two
        // target fps ranges.
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).apply {
            set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
            set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
            set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f)
            set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, Rect(0, 0, 4000, 3000))
            set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, arrayOf(Range(15, 30), Range(7, 30)))
        }
        // Registers the camera under id "0", which the info string is later checked for.
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", characteristics)
        val status = mutableListOf<Boolean>()
        var info = ""
        val events = object : CameraEventSender {
            override fun resetState() = Unit
            override fun sendCameraStatus(opened: Boolean) { status += opened }
            // Throws, so any error the camera reports fails the test.
            override fun sendError(message: String) = error(message)
            override fun sendCameraInfo(cameraInfo: String) { info = cameraInfo }
            override fun sendFps(fps: Int) = Unit
            override fun sendHighResPhoto(photo: FullImageDataParams) = Unit
            override fun onFirstFrame() = Unit
        }
        // The frame dispatcher discards every frame; only the open, preview and close steps are
        // exercised.
        val camera = Camera2(events, FrameDispatcher {}, app, effectPlayer, Size(720, 1280), HardwareClass.PERF_C3_MEDIUM, null, CameraFpsMode.ADAPTIVE)
        camera.openCameraAndStartPreview(CameraFacing.BACK, 500, false)
        // Lets the camera's open callbacks run before zoom and metering are applied.
        idle()
        camera.applyZoom(1000)
        camera.setAePoint(540f, 960f, 1080, 1920, false)
        camera.stopPreviewAndCloseCamera()
        idle()
        // The sender saw false and then true, in that order, across the open and close.
        assertEquals(listOf(false, true), status)
        // The info text is passed as the failure message, so a mismatch shows what the camera
        // reported.
        assertTrue(info, info.contains("camera id = 0"))
    }
}
