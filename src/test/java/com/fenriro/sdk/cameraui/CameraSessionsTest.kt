/*
 * Tests the camera session store, the top/bottom picture-in-picture layout, the timer cycle, two
 * duration formatters and the hands-free timeline's clamp, all in one test under a Koin started by
 * `CameraTestKoin`. Recordings are written into `cameraDir` by `recording`.
 * `TestSessionSerializer` saves one recording's metadata, and `CameraSessionHelper` reads the
 * session back. The layout is checked by laying each composition param onto a 1080×1920 canvas.
 * The timeline is a bare view laid out 300 px wide and fed touch events directly.
 */
package com.fenriro.sdk.cameraui

import android.graphics.Rect
import android.net.Uri
import android.util.Size
import android.view.MotionEvent
import androidx.fragment.app.Fragment
import com.fenriro.sdk.cameraui.CameraTestKoin.app
import com.fenriro.sdk.cameraui.CameraTestKoin.cameraDir
import com.fenriro.sdk.cameraui.CameraTestKoin.recording
import com.fenriro.sdk.cameraui.data.CameraSessionHelper
import com.fenriro.sdk.cameraui.data.CameraTimerActionProvider
import com.fenriro.sdk.cameraui.data.CameraTimerStateProvider
import com.fenriro.sdk.cameraui.data.EditorPipLayoutAction
import com.fenriro.sdk.cameraui.data.EditorPipLayoutSettings
import com.fenriro.sdk.cameraui.data.OnTimerButtonActionHandler
import com.fenriro.sdk.cameraui.data.TimerEntry
import com.fenriro.sdk.cameraui.domain.VideoTimeIntervalFormatter
import com.fenriro.sdk.cameraui.ui.widget.VideoDurationTimeline
import com.fenriro.sdk.core.data.DefaultDurationFormatter
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.pip.params.PiPParamsComposition
import com.fenriro.sdk.core.ui.widget.TitledImageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.util.Locale

/**
 * The camera's session storage, the picture-in-picture layout maths, the timer and
 * duration providers, and a camera widget's rule.
 */
@RunWith(RobolectricTestRunner::class)
class CameraSessionsTest {

    @After
    fun tearDown() = stopKoin()

    /**
     * Lays each param onto a 1080×1920 canvas. Sources of type CAMERA are sized 1080×1920; every
     * other source gets `video`. Returns each drawn rect, in the composition's order.
     */
    private fun PiPParamsComposition.rects(video: Size) =
        params.map { it.drawData(Size(1080, 1920), if (it.type.name == "CAMERA") Size(1080, 1920) else video).rect }

    @Test
    fun sessionsLayoutsTimersAndTimeline() {
        val koin = CameraTestKoin.start()
        val sessions = koin.get<CameraSessionHelper>()
        val serializer = koin.get<TestSessionSerializer>()

        // The session is read back in the order of the names' times; an empty file is dropped.
        val second = recording("2024-01-02T10-00-00.000.mp4", 2_000)
        // Written after the 2 s file but dated earlier; the read-back must still put it first.
        recording("2024-01-01T10-00-00.000.mp4", 1_000)
        // An empty file; it must not appear among the records.
        File(cameraDir, "2024-01-03T10-00-00.000.mp4").createNewFile()
        // Only the second recording gets saved metadata: PIP and no audio. The first, with none
        // saved, reads back as CAMERA with audio.
        serializer.saveRecording(Uri.fromFile(second), emptyList(), true, VideoSourceType.PIP, false, Uri.EMPTY)
        val records = sessions.currentSession.videoRecords
        assertEquals(listOf(1_000L, 2_000L), records.map { it.durationMs })
        assertEquals(listOf(VideoSourceType.CAMERA, VideoSourceType.PIP), records.map { it.type })
        assertEquals(listOf(true, false), records.map { it.containsAudio })
        // Three mp4 files were created; only two remain in the folder.
        assertEquals(2, cameraDir.listFiles()!!.size)
        // Deleting a record removes its file, and the last session then holds only the 1 s record.
        sessions.deleteRecording(records[1])
        assertFalse(second.exists())
        assertEquals(listOf(1_000L), sessions.lastSession.peek().videoRecords.map { it.durationMs })
        assertTrue(sessions.hasEnoughSpace(60_000))
        // The folder's filesystem now reports 10 blocks, all free, which is too little for 60 s.
        ShadowStatFs.registerStats(cameraDir, 10, 10, 10)
        assertFalse(sessions.hasEnoughSpace(60_000))

        // Top and bottom halves: the camera fills the top, a landscape video is cropped into the
        // bottom; switching swaps them.
        val layout = EditorPipLayoutSettings.TopBottom()
        val video = Size(1920, 1080)
        // The camera (1080×1920) fills the 1080-wide top half, centred on y 480, so it spans -480
        // to 1440. The 1920×1080 video is scaled to cover 1080×960 by max(1080/1920, 960/1080) =
        // 0.889, giving 1707×960. Centred on x 540, that spans -314 to 1394 across y 960 to 1920.
        assertEquals(listOf(Rect(0, -480, 1080, 1440), Rect(-314, 960, 1394, 1920)), layout.composition.rects(video))
        layout.handleAction(EditorPipLayoutAction.SwitchVertical)
        // After the swap, the camera is centred on y 1440 (480 to 2400) and the video takes y 0 to
        // 960.
        assertEquals(listOf(Rect(0, 480, 1080, 2400), Rect(-314, 0, 1394, 960)), layout.composition.rects(video))

        // The timer button cycles the states, back to the first after the last.
        val states = object : CameraTimerStateProvider {
            override val timerStates = listOf(TimerEntry(0), TimerEntry(3_000), TimerEntry(10_000))
        }
        val chosen = mutableListOf<TimerEntry>()
        val handler = object : OnTimerButtonActionHandler {
            override fun handleNewState(timerEntry: TimerEntry) { chosen += timerEntry }
            override fun handleOpenTimerEditor(fragment: Fragment, tag: String) = Unit
        }
        val timer = CameraTimerActionProvider(states)
        // From no state the first entry is chosen, and from 3 s the next one (10 s). From 10 s,
        // the last entry, the cycle wraps back to 0.
        listOf(null, TimerEntry(3_000), TimerEntry(10_000)).forEach { timer.handleAction(handler, it, TitledImageView(app)) }
        assertEquals(listOf(TimerEntry(0), TimerEntry(10_000), TimerEntry(0)), chosen)
        // 125 400 ms is 125.4 s; the fraction is dropped, leaving 2 min 5 s.
        assertEquals("2 min 5 s", VideoTimeIntervalFormatter(app).format(125_400))
        // 59 600 ms shows as "1:00", so the fraction is rounded up here, unlike the formatter
        // above.
        assertEquals("1:00", DefaultDurationFormatter().format(59_600, Locale.US))

        // The hands-free timeline: the pointer can't go back into what is already recorded.
        val timeline = VideoDurationTimeline(app).apply {
            minDurationMs = 1_000
            maxDurationMs = 31_000
            // 10 s is already recorded, so no request may fall below it.
            recordedDurationMs = 10_000
            layout(0, 0, 300, 50)
        }
        var requested = 0L
        timeline.onActionCallback = object : VideoDurationTimeline.ActionCallback {
            override fun onRequestedDurationChanged(requestedDurationMs: Long) { requested = requestedDurationMs }
        }
        timeline.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50f, 10f, 0))
        // 50 of 300 px across a 1–31 s range is 1 000 + 50/300 × 30 000 = 6 000 ms. That is below
        // the recorded 10 000, so the request is held at 10 000.
        assertEquals(10_000L, requested)
        timeline.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150f, 10f, 0))
        // 150 px gives 1 000 + 150/300 × 30 000 = 16 000 ms, past the recorded part, so it is
        // taken as is.
        assertEquals(16_000L, requested)
    }
}
