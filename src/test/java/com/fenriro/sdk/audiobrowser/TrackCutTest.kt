package com.fenriro.sdk.audiobrowser

import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.arcloud.di.ArCloudKoinModule
import com.fenriro.sdk.audiobrowser.di.AudioBrowserKoinModule
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryTrack
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.TrackCutArgs
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.TrackCutBottomSheet
import com.fenriro.sdk.core.domain.SoundRawData
import com.fenriro.sdk.core.ui.widget.TrackCutView
import com.fenriro.sdk.gallery.di.GalleryKoinModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * Job 5: the track cutter shows a minute-long track's wave against a 15 s video, plays the chosen
 * range in a loop, follows a drag along the wave, and hands back the track cut to that range.
 */
@RunWith(RobolectricTestRunner::class)
class TrackCutTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = stopKoin()

    private val down = SystemClock.uptimeMillis()

    private fun touch(view: View, action: Int, x: Float, atMs: Long) {
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + atMs, action, x, 10f, 0))
    }

    @Test
    fun playsTheChosenRangeAndHandsItBack() {
        val player = HostBindings.Player()
        startKoin {
            androidContext(app)
            modules(
                ArCloudKoinModule().module, AudioBrowserKoinModule().module, GalleryKoinModule().module,
                HostBindings.module(File(app.filesDir, "drafts"), player)
            )
        }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val host = TrackHost()
        activity.supportFragmentManager.beginTransaction().add(host, "host").commitNow()
        val file = Uri.fromFile(File(app.filesDir, "drafts/audio/Song.mp3"))
        val track = MusicLibraryTrack(
            "00000000-0000-0000-0000-00000000000c", "Song", file, 60_000, "Band", isFavorite = false, trackSource = TrackSource.LOCAL
        )
        val wave = SoundRawData(44_100, 1, List(44_100) { (it % 100 * 300).toShort() })
        TrackCutBottomSheet.newInstance(TrackCutArgs(track, 15_000, wave)).show(host.childFragmentManager, "cut")
        Screens.waitUntil { host.childFragmentManager.findFragmentByTag("cut")?.view != null }
        val view = host.childFragmentManager.findFragmentByTag("cut")!!.requireView()

        // The wave arrives once the view knows its width, and the first 15 s play in a loop.
        Screens.waitUntil { player.playing }
        assertEquals(file, player.prepared)
        assertEquals("Duration 1:00", view.requireViewById<android.widget.TextView>(R.id.trackDuration).text)

        val cut = view.requireViewById<TrackCutView>(R.id.trackCutView)
        touch(cut, MotionEvent.ACTION_DOWN, 600f, 0)
        touch(cut, MotionEvent.ACTION_MOVE, 400f, 400)
        touch(cut, MotionEvent.ACTION_MOVE, 200f, 800)
        touch(cut, MotionEvent.ACTION_UP, 200f, 1200)
        Screens.click(view.requireViewById(R.id.trackCutApply))
        Screens.waitUntil { host.picked.isNotEmpty() }
        val picked = host.picked.single()!!
        assertTrue(picked.fromMs > 0)
        assertEquals(15_000L, picked.toMs - picked.fromMs)
        assertEquals(file, picked.localUri)
    }
}
