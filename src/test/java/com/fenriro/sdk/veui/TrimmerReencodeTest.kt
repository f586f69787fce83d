/*
 * Drives the trimmer end to end on a device of the lowest hardware class. The test renders a real
 * two-second 1920x1080 clip with the ffmpeg command-line tool and tells Robolectric's metadata
 * retriever its frame size. It then opens the trimmer in the test host activity and clicks Done,
 * pumping the main looper until the host logs that the editor was opened with one range. Last, it
 * checks that exactly one new, non-empty .mp4 appeared in the session's movies folder.
 */
package com.fenriro.sdk.veui

import android.media.MediaMetadataRetriever
import android.os.SystemClock
import android.view.View
import com.fenriro.sdk.core.HardwareClassTest
import com.fenriro.sdk.core.data.StorageProviderFactory
import com.fenriro.sdk.core.license.TestLicense
import com.fenriro.sdk.export.ExportFlowTest
import com.fenriro.sdk.ve.FfmpegTools
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The trimmer's Done on a low-end device with a Full HD source: its thread re-encodes the clip with
 * TrimmerTask through ffmpeg (Debian's, through the SDK's tools setting) before the editor opens.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HardwareClassTest.GpuName::class, HardwareClassTest.NativeAbi::class, ExportFlowTest.OneVideoTrack::class])
class TrimmerReencodeTest {

    /**
     * Runs after each test, passed or failed, so Koin's global context, the installed test license
     * and the shadowed renderer name do not carry into the next test in the same JVM.
     */
    @After
    fun tearDown() {
        stopKoin()
        TestLicense.reset()
        // Puts the shadowed renderer back to this fixed name, undoing the override the test sets
        // before starting Koin.
        HardwareClassTest.GpuName.renderer = "Adreno (TM) 640"
    }

    @Test
    fun doneReencodesBigClipsOnLowEndDevices() {
        HardwareClassTest.GpuName.renderer = "SwiftShader" // the lowest class
        VeUiTestKoin.start()
        val app = VeUiTestKoin.app
        // The clip itself comes from an external ffmpeg process below, so that command must be on
        // the test machine's PATH.
        FfmpegTools.install(app)
        // Creates big.mp4 as 16 bytes, with a range declared at 2000 ms. ffmpeg then overwrites
        // that file (-y) with a generated pattern of the same length: 2 s at 10 fps, so 20 frames.
        val clip = VeUiTestKoin.video(2000, "big.mp4")
        val made = ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=1920x1080:rate=10:duration=2",
            "-pix_fmt", "yuv420p", clip.sourceUri.path!!).inheritIO().start()
        // Fails if ffmpeg runs over 60 s or exits non-zero; the && keeps exitValue from being read
        // after a timeout, where it would throw IllegalThreadStateException.
        assertTrue(made.waitFor(60, TimeUnit.SECONDS) && made.exitValue() == 0)
        // Robolectric's retriever reads no file: it is told the clip's frame size.
        val source = DataSource.toDataSource(app, clip.sourceUri)
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080")
        // This is the movies folder that VeUiTestKoin.start gives disk space to; its files before
        // the click are recorded so the trimmer's output can be told apart afterwards.
        val movies = GlobalContext.get().get<StorageProviderFactory>().getStorageProvider(null).moviesDir
        val before = movies.listFiles().orEmpty().toSet()

        val host = Robolectric.buildActivity(VeUiHostActivity::class.java).setup().get()
        // Opens the trimmer on a one-clip range list; open commits the fragment synchronously and
        // idles the looper before returning it.
        val trimmer = host.open(VideoTrimmerFragment.newInstance(VideoRangeList(listOf(clip)), null, false, null, true), "VideoTrimmerFragment")
        // Sets both handler fields on the view model to null through reflection by name; renaming
        // either field makes getDeclaredField throw NoSuchFieldException.
        listOf("timelineThumbsCollectorHandler", "trimmerThumbsCollectorHandler").forEach {
            VideoTrimmerViewModel::class.java.getDeclaredField(it).apply { isAccessible = true }.set(trimmer.trimmerViewModel, null)
        }
        SystemClock.sleep(1100)
        trimmer.requireView().findViewById<View>(R.id.trimmerActionDoneButton)!!.performClick()
        // Polls up to 600 times, about 30 s of sleeps plus looper idling, for the host to log
        // editor=1. return@repeat only ends the current round, so once the entry is there the
        // remaining rounds return at once.
        repeat(600) { if ("editor=1" in host.calls) return@repeat; VeUiTestKoin.idle(); Thread.sleep(50) }
        // The editor call must be the host's last logged entry, and the 1 is the number of ranges
        // the trimmer passed on.
        assertEquals("editor=1", host.calls.last())
        // Only .mp4 files absent before the click count, so single() demands exactly one new
        // output, and that output must have content.
        val trimmed = movies.listFiles().orEmpty().filter { it !in before && it.name.endsWith(".mp4") }
        assertTrue(trimmed.single().length() > 0)
    }
}
