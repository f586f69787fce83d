/*
 * Runs one camera session under Robolectric and checks three sheets in turn: the
 * picture-in-picture layout sheet, the hands-free timer sheet and the reset dialog on back. It
 * starts Koin through CameraTestKoin, opens CameraFragment in CameraHostActivity with a 10 s
 * picture-in-picture clip, and then acts through views or the view model. Each stage checks state
 * the others share: the SDK manager's pipComposition, the view model's timer and view state, and
 * the camera folder. The stages run on one fragment, so their order matters; for example, the
 * timer stage resets the view model before the reset stage reports a clip.
 */
package com.fenriro.sdk.cameraui

import android.Manifest
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.android.sdk.camera.RecordedVideoInfo
import com.fenriro.android.sdk.camera.SdkManagerProvider
import com.fenriro.sdk.cameraui.CameraTestKoin.idle
import com.fenriro.sdk.cameraui.CameraTestKoin.recording
import com.fenriro.sdk.cameraui.CameraTestKoin.waitFor
import com.fenriro.sdk.cameraui.data.PipConfig
import com.fenriro.sdk.cameraui.data.TimerEntry
import com.fenriro.sdk.cameraui.domain.HandsFreeTimerActionProvider
import com.fenriro.sdk.cameraui.ui.CameraFragment
import com.fenriro.sdk.cameraui.ui.CameraViewState
import com.fenriro.sdk.cameraui.ui.HandsFreeDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * The sheets the camera opens: the picture-in-picture layouts (opened at once when the flow
 * asks for them), the hands-free timer behind the timer button, and the reset dialog on back.
 */
@RunWith(RobolectricTestRunner::class)
class CameraSheetsTest {

    /**
     * Each test starts Koin globally, and startKoin fails while an earlier instance is still
     * running, so Koin is stopped after every test.
     */
    @After
    fun tearDown() = stopKoin()

    private fun click(view: View) {
        // Moves the shadow clock one second forward before each click, so a handler that ignores
        // clicks within an interval of the last one treats every click as new. Idling afterwards
        // runs the work the click posted before the next assertion.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        view.performClick()
        idle()
    }

    @Test
    fun pipLayoutsHandsFreeTimerAndResetDialog() {
        // The hands-free action provider replaces the default timer action, so the timer button
        // opens the hands-free sheet.
        val koin = CameraTestKoin.start(timerAction = { HandsFreeTimerActionProvider() })
        // Granted before the activity is built, so the fragment finds both permissions in place
        // when it starts.
        shadowOf(CameraTestKoin.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val host = Robolectric.buildActivity(CameraHostActivity::class.java).setup().get()
        // The clip lives in the cache folder, outside the camera folder, so the check at the end
        // that the camera folder is empty does not touch it.
        val pipVideo = Uri.fromFile(recording("react.mp4", 10_000, CameraTestKoin.app.cacheDir))
        // openPipSettings = true opens the layout sheet at once, so it can be found by tag
        // straight after opening.
        val fragment = host.openCamera(CameraFragment.newInstance(null, PipConfig(pipVideo, openPipSettings = true)))
        val sdk = koin.get<SdkManagerProvider>().provide()
        val children = fragment.childFragmentManager

        // Picture in picture: its video caps the recording time, and the layout sheet is open.
        assertEquals(10_000L, fragment.cameraViewModel.maxRecordedTotalVideoDurationsMs)
        val pip = children.findFragmentByTag("PipSettingsDialog") as DialogFragment
        val layouts = pip.requireView().findViewById<RecyclerView>(R.id.pipSettingLayoutRecyclerView)!!
        // Compositions are compared by identity. The host lists the layouts Floating then
        // TopBottom, so a click at position 1 picks TopBottom and must put a new composition
        // object in place.
        val floating = sdk.pipComposition
        click(layouts.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.pipLayoutSettingParent)!!)
        val topBottom = sdk.pipComposition
        assertNotSame(floating, topBottom)
        val actions = pip.requireView().findViewById<RecyclerView>(R.id.pipSettingActionsRecyclerView)!!
        // Two actions are expected under the chosen layout, and clicking the first must set yet
        // another composition.
        assertEquals(2, actions.adapter!!.itemCount)
        click(actions.findViewHolderForAdapterPosition(0)!!.itemView)
        assertNotSame(topBottom, sdk.pipComposition)
        // Dismissing the sheet and idling removes it before the timer button is clicked.
        pip.dismiss()
        idle()

        // Hands-free: the timer button opens the sheet; a 3 s countdown and its start button begin
        // a timed recording.
        click(fragment.binding.cameraOverlayView.cameraOverlayBinding.cameraOverlayTimerBtn)
        val handsFree = children.findFragmentByTag("HandsFreeDialog") as HandsFreeDialog
        val timers = handsFree.requireView().findViewById<android.view.ViewGroup>(R.id.handsFreeTimerItemsParent)!!
        // The host binds the timer states 0 and 3 000 ms, so child 1 is the 3 s entry.
        val threeSeconds = timers.getChildAt(1)
        // The child is picked by an ACTION_DOWN sent to its parent, one pixel inside the child's
        // top-left corner. The child's left and top are relative to the parent, which matches the
        // parent's own touch coordinates.
        timers.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, threeSeconds.left + 1f, threeSeconds.top + 1f, 0))
        assertEquals(TimerEntry(3_000), fragment.cameraViewModel.timerStateData.value)
        click(handsFree.requireView().findViewById<View>(R.id.handsFreeRecordButton)!!)
        val state = fragment.cameraViewModel.cameraViewState.value as CameraViewState.RecordingWithTimerVideo
        assertEquals(TimerEntry(3_000), state.timerEntry)
        // Leaves the timed-recording state before a finished clip is reported.
        fragment.cameraViewModel.resetState()

        // Reset on back: with a recording made, back asks; discarding clears it and leaves.
        sdk.onRecordingFinished(RecordedVideoInfo(recording("1.mp4", 4_000).path, true))
        waitFor { fragment.cameraViewModel.videoRecordingTimeline.isNotEmpty() }
        // With a clip on the timeline, back must open the reset dialog and must not finish the
        // activity.
        host.onBackPressedDispatcher.onBackPressed()
        idle()
        val reset = children.findFragmentByTag("CameraResetDialogFragment") as DialogFragment
        assertFalse(host.isFinishing)
        // Discarding must finish the host and delete every file in the camera folder, including
        // 1.mp4.
        click(reset.requireView().findViewById<View>(R.id.alertResetButton)!!)
        waitFor { host.isFinishing }
        assertTrue(CameraTestKoin.cameraDir.listFiles().isNullOrEmpty())
    }
}
