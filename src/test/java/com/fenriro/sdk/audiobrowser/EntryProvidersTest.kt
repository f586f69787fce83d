/*
 * Checks each of three music providers the host may bind as "musicTrackProvider": the default
 * browser, MusicLibraryProvider and SoundstripeProvider. For each, requestContent must carry the
 * caller's extras into the UI intent. handleResult must show nothing when the screen reference is
 * empty and must show the provider's tagged sheet over a live host. Each sheet is dismissed before
 * the next provider runs, and no track is picked along the way.
 */
package com.fenriro.sdk.audiobrowser

import androidx.fragment.app.DialogFragment
import com.fenriro.sdk.audiobrowser.data.MubertApiConfig
import com.fenriro.sdk.core.HardwareClassTest
import okhttp3.mockwebserver.MockWebServer
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.annotation.Config
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.audiobrowser.di.AudioBrowserKoinModule
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryProvider
import com.fenriro.sdk.audiobrowser.domain.SoundstripeProvider
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.ProvideTrackContract
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.lang.ref.WeakReference

/**
 * Each music provider asks for its UI with the caller's request and, given the result,
 * opens its sheet over the screen that asked (which gets the picked track, see the browser and
 * catalogue tests); a screen that is gone gets nothing, and closing the library hands back none.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HardwareClassTest.GpuName::class, HardwareClassTest.NativeAbi::class], instrumentedPackages = ["com.fenriro.sdk.core"])
class EntryProvidersTest {

    private val server = MockWebServer()

    @After
    fun tearDown() {
        Screens.tearDown()
        server.shutdown()
    }

    @Test
    fun providersOpenTheirSheetsOverTheAskingScreen() {
        // The catalogues are asked here (they answer nothing useful).
        Screens.start(Player(), module { single { MubertApiConfig(endpoint = server.url("/v2/").toString()) } })
        // The Soundstripe base URL is read from a Koin property, so it is set before any provider
        // asks for it.
        GlobalContext.get().setProperty(AudioBrowserKoinModule.SOUNDSTRIPE_URL_PROPERTY, server.url("/").toString())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val host = TrackHost()
        activity.supportFragmentManager.beginTransaction().add(host, "host").commitNow()
        val last = TrackData(java.util.UUID.randomUUID(), "Last", android.net.Uri.EMPTY)
        // The extras carry the last picked track, a 2_000 ms minimum and a 9_000 ms video length.
        // Only the last track is checked after the round trip.
        val extras = ProvideTrackContract.createBundle(lastProvidedTrackData = last, minDuration = 2_000, videoDuration = 9_000)

        // The provider the host's start binds, then each one the README offers the host instead.
        fun bound() = GlobalContext.get().get<ContentFeatureProvider<TrackData, Fragment>>(named("musicTrackProvider"))
        // Loads a module that redefines "musicTrackProvider" and returns what Koin now resolves,
        // so the check covers the binding and not just the instance.
        fun hostBinds(provider: ContentFeatureProvider<TrackData, Fragment>) =
            loadKoinModules(module { single(named("musicTrackProvider")) { provider } }).let { bound() }
        // The list is built in order, so the first pair captures the default binding before the
        // two redefinitions replace it.
        val sheets = listOf(
            bound() to "AudioBrowserBottomSheet",
            hostBinds(MusicLibraryProvider()) to "MusicLibraryBottomSheet",
            hostBinds(SoundstripeProvider()) to "SoundstripeBottomSheet",
        )
        sheets.forEach { (provider, tag) ->
            val request = provider.requestContent(activity, extras) as ContentFeatureProvider.Result.RequestUi
            // The last provided track must survive the trip through the intent's extras unchanged.
            assertEquals(last, ProvideTrackContract.obtainParams(request.intent.extras!!).lastProvidedTrackData)
            // A cleared weak reference stands for a screen that is gone, and no sheet may be added
            // for it.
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
