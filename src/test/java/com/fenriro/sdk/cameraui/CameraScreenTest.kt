package com.fenriro.sdk.cameraui

import android.Manifest
import android.os.SystemClock
import android.view.MotionEvent
import com.fenriro.android.sdk.camera.CameraFacing
import com.fenriro.android.sdk.camera.RecordedVideoInfo
import com.fenriro.android.sdk.camera.SdkManagerProvider
import com.fenriro.sdk.cameraui.CameraTestKoin.idle
import com.fenriro.sdk.cameraui.CameraTestKoin.recording
import com.fenriro.sdk.cameraui.CameraTestKoin.waitFor
import com.fenriro.sdk.cameraui.ui.CameraFragment
import com.fenriro.sdk.cameraui.ui.VideoRecordingState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration

/**
 * The camera screen opens the camera, switches it, records segments, turns a photo into a
 * clip and hands them to the editor. The camera device and GL can't run here: a recording request
 * reaches the SDK, which has no preview to record; the recorder's and the camera's answers (a
 * finished file, a picture) are then given as they would come.
 */
@RunWith(RobolectricTestRunner::class)
class CameraScreenTest {

    @After
    fun tearDown() = stopKoin()

    private fun tap(view: android.view.View) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        view.performClick()
        idle()
    }

    private fun press(fragment: CameraFragment, action: Int) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        val now = SystemClock.uptimeMillis()
        fragment.binding.cameraOverlayView.cameraOverlayBinding.cameraOverlayRecordButtonContainer.getChildAt(0)
            .dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0f, 0f, 0))
        idle()
    }

    @Test
    fun recordsSegmentsAndOpensTheEditor() {
        val koin = CameraTestKoin.start()
        shadowOf(CameraTestKoin.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val host = Robolectric.buildActivity(CameraHostActivity::class.java).setup().get()
        val fragment = host.openCamera()
        val viewModel = fragment.cameraViewModel
        val overlay = fragment.binding.cameraOverlayView.cameraOverlayBinding
        val sdk = koin.get<SdkManagerProvider>().provide()

        assertEquals(listOf("overlay", "opening=true"), host.calls)
        assertTrue(sdk.isCameraRequested)
        assertEquals(CameraFacing.FRONT, sdk.cameraFacing)
        tap(overlay.cameraOverlaySwitchBtn)
        tap(overlay.cameraOverlayFlashlightBtn)
        assertEquals(CameraFacing.BACK, sdk.cameraFacing)
        assertTrue(sdk.flashEnabled)

        // The record button asks the SDK to record; with no preview surface here it can't, and the
        // screen goes back to its normal state.
        press(fragment, MotionEvent.ACTION_DOWN)
        assertEquals(VideoRecordingState.Idle, viewModel.videoRecordingState)
        assertTrue(viewModel.isNormalState())

        // The recorder's answer: a 2 s file. It is saved to the session and added to the timeline.
        sdk.onRecordingFinished(RecordedVideoInfo(recording("1.mp4", 2_000).path, true))
        waitFor { viewModel.videoRecordingTimeline.list().size == 1 }
        assertEquals(1, koin.get<com.fenriro.sdk.cameraui.data.CameraSessionHelper>().currentSession.videoRecords.size)

        // Shorter than the 3 s minimum: Next stays on the camera.
        tap(overlay.cameraOverlayNextBtn)
        assertFalse("editor" in host.calls)

        sdk.onRecordingFinished(RecordedVideoInfo(recording("2.mp4", 1_500).path, true))
        waitFor { viewModel.videoRecordingTimeline.list().size == 2 }

        // A photo: the camera's picture (given as the SDK would) becomes a clip with its cover.
        overlay.recordModeTabLayout.getTabAt(1)!!.select()
        press(fragment, MotionEvent.ACTION_UP)
        sdk.onPhotoReady(ByteBuffer.allocateDirect(4 * 4 * 4), 4, 4)
        waitFor { viewModel.videoRecordingTimeline.list().size == 3 }
        assertTrue(File(CameraTestKoin.cameraDir, "photo.png").exists())

        tap(overlay.cameraOverlayNextBtn)
        assertEquals(listOf(2_000L, 1_500L, 3_000L), host.editorVideos.map { it.durationMs })
        assertFalse(sdk.flashEnabled)
    }
}
