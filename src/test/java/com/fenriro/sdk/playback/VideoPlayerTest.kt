/*
 * Tests the playback module's player through the Koin-built VideoPlayerProvider. Player creation
 * depends on the licence, range durations are reported through the callback, and a missing source
 * file comes back as an error. A screenshot releases exactly one render buffer, and
 * RangeDurationHelper maps a position within one range to a position on the whole timeline.
 * Callbacks arrive from the player's own threads, so each test puts them into a
 * LinkedBlockingQueue and idleUntil drives the main looper until an item appears. Each test starts
 * Koin itself, and tearDown resets the licence and stops Koin.
 */
package com.fenriro.sdk.playback

import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.util.Size
import com.fenriro.sdk.core.HardwareClassTest
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.gl.RenderBuffer
import com.fenriro.sdk.core.license.TestLicense
import com.fenriro.sdk.playback.di.VePlaybackSdkKoinModule
import com.fenriro.sdk.playback.internal.avplayer.RangeDurationHelper
import com.fenriro.sdk.ve.di.VeSdkKoinModule
import com.fenriro.sdk.ve.domain.VideoRecordRange
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicInteger

/**
 * A player from the SDK's playback module, on ExoPlayer; setting ranges and playing pass
 * the licence check first. GL and the AR renderer are stand-ins, so no pixels are drawn.
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    shadows = [HardwareClassTest.GpuName::class, HardwareClassTest.NativeAbi::class],
    instrumentedPackages = ["com.fenriro.sdk.core"]
)
class VideoPlayerTest {

    @After
    fun tearDown() {
        TestLicense.reset()
        stopKoin()
    }

    /** Runs the main looper and moves the (Robolectric) clock on, which the player's threads wait on. */
    private fun idleUntil(queue: LinkedBlockingQueue<*>, seconds: Int): Boolean {
        // Twenty rounds per second. seconds = 10 allows 200 rounds, each idling 50 ms of looper
        // time and then sleeping 50 ms of real time.
        repeat(seconds * 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // Checked after idling, so callbacks the player posted to the main looper have had a
            // chance to run.
            if (queue.isNotEmpty()) return true
            // A real sleep gives the player's background threads time to make progress between
            // rounds.
            Thread.sleep(50)
        }
        return false
    }

    @Test
    fun playerIsMadeOnlyWithALicenceAndReportsAMissingSource() {
        val koin = startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(VeSdkKoinModule().module, VePlaybackSdkKoinModule().module)
        }.koin
        val provider = koin.get<VideoPlayerProvider>()
        // The licence library stand-in refuses every token: no player is made.
        assertThrows(Exception::class.java) { provider.getInstance(Size(360, 640)) }

        // A licence that enables playbackApi, after which getInstance succeeds.
        TestLicense.install("""{"veSdk": "*", "veApi": {"playbackApi": {"isEnabled": true}}}""")
        val player = provider.getInstance(Size(360, 640))
        // The player reports prepared straight after getInstance, before any ranges are set.
        assertTrue(player.isPrepared)

        val durations = LinkedBlockingQueue<List<LongRange>>()
        val errors = LinkedBlockingQueue<PlaybackError>()
        player.setCallback(object : VideoPlayer.Callback {
            override fun onRangeDurationsMsUpdated(durationsMs: List<LongRange>) {
                durations.put(durationsMs)
            }

            override fun onVideoPlaybackError(error: PlaybackError) {
                errors.put(error)
            }
        })
        // The file is never created, so the range's source is missing.
        val missing = File(RuntimeEnvironment.getApplication().cacheDir, "missing.mp4")
        val range = VideoRecordRange(
            durationMs = 3000, speed = 1f, sourceUri = Uri.fromFile(missing),
            type = VideoSourceType.GALLERY, pipApplied = false, containsAudio = true
        )
        player.setVideoRanges(listOf(range))
        assertTrue(idleUntil(durations, 10))
        // One 3000 ms range at speed 1 is reported as 0..3000, without playing and before the
        // source is found missing.
        assertEquals(listOf(0L..3000L), durations.poll())

        player.play(true)
        // Getting the error may take longer than reporting durations, so the wait is 20 s rather
        // than 10.
        assertTrue(idleUntil(errors, 20))
        val error = errors.poll()
        // The error's text becomes the failure message if it is of the wrong kind.
        assertTrue("$error", error is PlaybackError.Video.Source)
        player.release(true)
    }

    /** Counts the framebuffers let go of (GL is a stand-in, so there is nothing to free). */
    @Implements(RenderBuffer::class)
    class CountedRelease {
        @Implementation
        fun release() {
            // Replaces RenderBuffer.release for this test, counting calls instead of freeing
            // anything.
            released.incrementAndGet()
        }

        companion object {
            /**
             * Static and never reset, so the test compares against the value read before its own
             * screenshot.
             */
            val released = AtomicInteger()
        }
    }

    @Test
    @Config(shadows = [CountedRelease::class])
    fun screenshotLetsGoOfItsFramebuffer() {
        val koin = startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(VeSdkKoinModule().module, VePlaybackSdkKoinModule().module)
        }.koin
        TestLicense.install("""{"veSdk": "*", "veApi": {"playbackApi": {"isEnabled": true}}}""")
        val player = koin.get<VideoPlayerProvider>().getInstance(Size(360, 640))
        val shots = LinkedBlockingQueue<Bitmap>()
        player.setCallback(object : VideoPlayer.Callback {
            override fun onScreenshotTaken(bmp: Bitmap) {
                shots.put(bmp)
            }
        })
        val before = CountedRelease.released.get()
        player.takeScreenshot()
        assertTrue(idleUntil(shots, 10))
        // Exactly one buffer is released per screenshot taken.
        assertEquals(before + 1, CountedRelease.released.get())
        player.release(true)
    }

    @Test
    fun timelinePositionAddsTheRangesBeforeTheWindow() {
        // The clip files do not exist; the helper's answers here depend only on the durations
        // given.
        val clip = { ms: Long ->
            VideoRecordRange(
                durationMs = ms, speed = 1f, sourceUri = Uri.fromFile(File("clip$ms.mp4")),
                type = VideoSourceType.GALLERY, pipApplied = false, containsAudio = true
            )
        }
        val helper = RangeDurationHelper(RuntimeEnvironment.getApplication())
        helper.setVideoRanges(listOf(clip(1000), clip(3000), clip(2000)))
        // A window position of 500 ms adds the durations of earlier ranges: window 0 gives 500,
        // window 1 gives 1000 + 500 = 1500, window 2 gives 1000 + 3000 + 500 = 4500.
        assertEquals(listOf(500L, 1500L, 4500L), (0..2).map { helper.getTotalPositionFromWindowPositionMs(it, 500) })
    }
}
