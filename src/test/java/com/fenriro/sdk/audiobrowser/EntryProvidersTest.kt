package com.fenriro.sdk.audiobrowser

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.arcloud.di.ArCloudKoinModule
import com.fenriro.sdk.audiobrowser.di.AudioBrowserKoinModule
import com.fenriro.sdk.audiobrowser.domain.AudioBrowserMusicProvider
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryProvider
import com.fenriro.sdk.audiobrowser.domain.SoundstripeProvider
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.ProvideTrackContract
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.gallery.di.GalleryKoinModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import java.lang.ref.WeakReference

/**
 * Job 6: each music provider asks for its UI with the caller's request and, given the result,
 * opens its sheet over the screen that asked (which gets the picked track, see the browser and
 * catalogue tests); a screen that is gone gets nothing, and closing the library hands back none.
 */
@RunWith(RobolectricTestRunner::class)
class EntryProvidersTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = stopKoin()

    @Test
    fun providersOpenTheirSheetsOverTheAskingScreen() {
        startKoin {
            androidContext(app)
            modules(
                ArCloudKoinModule().module, AudioBrowserKoinModule().module, GalleryKoinModule().module,
                HostBindings.module(File(app.filesDir, "drafts"), HostBindings.Player())
            )
        }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val host = TrackHost()
        activity.supportFragmentManager.beginTransaction().add(host, "host").commitNow()
        val last = TrackData(java.util.UUID.randomUUID(), "Last", android.net.Uri.EMPTY)
        val extras = ProvideTrackContract.createBundle(lastProvidedTrackData = last, minDuration = 2_000, videoDuration = 9_000)

        val sheets = mapOf<ContentFeatureProvider<TrackData, Fragment>, String>(
            AudioBrowserMusicProvider() to "AudioBrowserBottomSheet",
            MusicLibraryProvider() to "MusicLibraryBottomSheet",
            SoundstripeProvider() to "SoundstripeBottomSheet",
        )
        sheets.forEach { (provider, tag) ->
            val request = provider.requestContent(activity, extras) as ContentFeatureProvider.Result.RequestUi
            assertEquals(last, ProvideTrackContract.obtainParams(request.intent.extras!!).lastProvidedTrackData)
            provider.handleResult(WeakReference(null), request.intent) {}
            Screens.waitUntil { true }
            assertNull(host.childFragmentManager.findFragmentByTag(tag))
            provider.handleResult(WeakReference(host), request.intent) {}
            Screens.waitUntil { host.childFragmentManager.findFragmentByTag(tag)?.view != null }
            (host.childFragmentManager.findFragmentByTag(tag) as DialogFragment).dismissNow()
            Screens.waitUntil { host.childFragmentManager.findFragmentByTag(tag) == null }
        }
        assertTrue(host.picked.isEmpty())
    }
}
