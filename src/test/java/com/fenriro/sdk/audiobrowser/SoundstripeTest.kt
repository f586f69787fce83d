/*
 * Checks the catalogue's track loader and its bottom sheet against a MockWebServer that plays the
 * proxy. The `page` helper builds a one-song body with its audio file and artist. The first two
 * tests parse such bodies directly, through `SoundstripeTrackLoader` and `toMusicLibrarytrack`.
 * The third starts Koin through `Screens.start` with a recording `Player` and resolves the host's
 * provider by name. It then opens the sheet twice: first with a token the dispatcher answers with
 * 401, then with `"sdk-token"`, to page, search, preview and accept a track.
 */
package com.fenriro.sdk.audiobrowser

import android.view.View
import androidx.fragment.app.Fragment
import com.fenriro.sdk.audiobrowser.domain.SoundstripeProvider
import com.fenriro.sdk.core.HardwareClassTest
import com.fenriro.sdk.core.data.TrackData
import org.koin.core.qualifier.named
import org.robolectric.annotation.Config
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryConfig
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.di.AudioBrowserKoinModule
import com.fenriro.sdk.audiobrowser.soundstripeTrackLoader.SoundstripeApiService
import com.fenriro.sdk.audiobrowser.soundstripeTrackLoader.SoundstripeAudioAttributes
import com.fenriro.sdk.audiobrowser.soundstripeTrackLoader.SoundstripeItem
import com.fenriro.sdk.audiobrowser.soundstripeTrackLoader.toMusicLibrarytrack
import com.fenriro.sdk.audiobrowser.soundstripeTrackLoader.SoundstripeTrackLoader
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.ErrorMusicLibraryFragment
import com.fenriro.sdk.core.domain.ProvideTrackContract
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.lang.ref.WeakReference

/**
 * The second catalogue through its proxy (served here), bound by the host as its track
 * provider: the proxy refuses a token it does not know; with the SDK's token, popular tracks page by
 * page, search, preview, and a picked track downloaded and handed to the cutter.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HardwareClassTest.GpuName::class, HardwareClassTest.NativeAbi::class], instrumentedPackages = ["com.fenriro.sdk.core"])
class SoundstripeTest {

    /**
     * Shared by every test and by `page`, whose mp3 links point back at this server; it is shut
     * down after each test.
     */
    private val server = MockWebServer()

    @After
    fun tearDown() {
        // Stops the Koin that `Screens.start` began and shuts the connection-check server, so the
        // next test starts from an empty container.
        Screens.tearDown()
        server.shutdown()
    }

    /**
     * One song `s-<title>` links to artist `a1` and audio file `f-<title>`. The included audio
     * file has a 30 s duration and an mp3 link under `/files/<title>.mp3` on this server. `next`
     * is the string "y" or JSON null; the third test expects "load more" only after the page built
     * with `next = true`.
     */
    private fun page(title: String, next: Boolean) = """{"data":[{"id":"s-$title","type":"songs",
        "attributes":{"title":"$title"},"relationships":{"artists":{"data":[{"id":"a1","type":"artists"}]},
        "audio_files":{"data":[{"id":"f-$title","type":"audio_files"}]}}}],
        "included":[{"id":"f-$title","type":"audio_files","attributes":{"duration":30.0,"song_id":"s-$title",
        "versions":{"mp3":"${server.url("/files/$title.mp3")}"}}},{"id":"a1","type":"artists","attributes":{"name":"Band"}}],
        "links":{"self":"x","next":${if (next) "\"y\"" else "null"}}}"""

    @Test
    fun keepsAPageWhoseAudioFileHasNoLink() = runBlocking {
        FenriroLicenseManager.token = "sdk-token"
        // The regex drops the comma and the whole `"versions":{...}` object. `[^}]*` stops at the
        // first closing brace, which ends `versions` because it holds only the mp3 string. The
        // audio file keeps its duration and song id.
        server.enqueue(MockResponse().setBody(page("Sun", false).replace(Regex(",\\s*\"versions\":\\{[^}]*\\}"), "")))
        // The interceptor passes each request on unchanged. The one queued response answers
        // whatever is sent.
        val loader = SoundstripeTrackLoader(SoundstripeApiService(Interceptor { it.proceed(it.request()) }, server.url("/").toString()))
        // The cast fails the test if the loader returns any `Result` other than `Data`.
        val loaded = (loader.loadHomePage(1) as Result.Data).data
        assertEquals(listOf("Sun"), loaded.tracks.map { it.title })
    }

    @Test
    fun anItemBecomesATrackWithItsOwnName() {
        // An audio-file item whose only name is its last attribute, "Sun"; the track's title must
        // come from it.
        val item = SoundstripeItem("f1", "audio_files", SoundstripeAudioAttributes(null, 30.0, null, "s1", null, null, "Sun"))
        assertEquals("Sun", item.toMusicLibrarytrack().title)
    }

    @Test
    fun pagesSearchesPreviewsAndPicks() {
        // File downloads are answered before the header check, so they succeed whatever token is
        // sent. Every other request needs `x-authorization` equal to `"sdk-token"`, or it gets
        // 401. Then the search for "sea", page 1 (with a next link) and page 2 (without one) are
        // served, and anything else gets 404.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val url = request.requestUrl!!
                if (url.encodedPath.startsWith("/files/")) return MockResponse().setBody("ID3 sound")
                if (request.getHeader("x-authorization") != "sdk-token") return MockResponse().setResponseCode(401)
                return when {
                    url.queryParameter("filter[q]") == "sea" -> MockResponse().setBody(page("Sea", false))
                    url.queryParameter("page[number]") == "1" -> MockResponse().setBody(page("Sun", true))
                    url.queryParameter("page[number]") == "2" -> MockResponse().setBody(page("Rain", false))
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        // It records the last URI prepared and whether play was asked for, so the preview can be
        // checked without audio output.
        val player = Player()
        Screens.start(
            player,
            // Downloads go through the music library's client, which sends its auth header.
            module { single { MusicLibraryConfig(authHeaderName = "Authorization", authHeaderValue = "Bearer t") } },
            // The host's choice of the second catalogue instead of the audio browser (see the README).
            module { single<ContentFeatureProvider<TrackData, Fragment>>(named("musicTrackProvider")) { SoundstripeProvider() } },
        )
        // The sheet's requests go to this server only because the property is set after Koin
        // starts and before the sheet is opened.
        GlobalContext.get().setProperty(AudioBrowserKoinModule.SOUNDSTRIPE_URL_PROPERTY, server.url("/").toString())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val host = TrackHost()
        activity.supportFragmentManager.beginTransaction().add(host, "host").commitNow()
        val provider = GlobalContext.get().get<ContentFeatureProvider<TrackData, Fragment>>(named("musicTrackProvider"))
        // A 15 s video duration goes in the request bundle. The provider must answer with
        // `RequestUi`, whose intent is handed back on every `open()`.
        val request = provider.requestContent(activity, ProvideTrackContract.createBundle(videoDuration = 15_000))
        val intent = (request as ContentFeatureProvider.Result.RequestUi).intent
        // Hands the intent back with the host held weakly, waits until the sheet has a view, then
        // reports the network as up, so the sheet's connection check passes before its view is
        // returned.
        fun open(): View {
            provider.handleResult(WeakReference(host), intent) {}
            Screens.waitUntil { host.childFragmentManager.findFragmentByTag("SoundstripeBottomSheet")?.view != null }
            Screens.online()
            return host.childFragmentManager.findFragmentByTag("SoundstripeBottomSheet")!!.requireView()
        }

        // The proxy refuses a token that is not the SDK's licence token.
        FenriroLicenseManager.token = "unknown"
        // With this token, every catalogue request gets 401.
        open()
        val refused = host.childFragmentManager.findFragmentByTag("SoundstripeBottomSheet")!!
        // The refused load ends on the error screen inside the sheet.
        Screens.waitUntil { refused.childFragmentManager.fragments.any { it is ErrorMusicLibraryFragment } }
        (refused as androidx.fragment.app.DialogFragment).dismissNow()

        // Set before the second open, so every later catalogue request passes the dispatcher's
        // header check.
        FenriroLicenseManager.token = "sdk-token"
        val view = open()
        val sheet = host.childFragmentManager.findFragmentByTag("SoundstripeBottomSheet")!!
        // The list may be absent while the sheet switches screens; `shows` then answers false
        // rather than throwing.
        fun list(id: Int) = view.findViewById<RecyclerView>(id)
        fun shows(id: Int, text: String) = list(id)?.let { l -> Screens.rows(l).any { text in Screens.texts(it) } } == true
        Screens.waitUntil { shows(R.id.featuredRecycler, "Sun") }
        // "Load more" shows on the last row once page 1, which has a next link, is loaded;
        // clicking it asks for `page[number]=2`.
        Screens.waitUntil { Screens.rows(list(R.id.featuredRecycler)!!).last().findViewById<View>(R.id.loadMore)?.visibility == View.VISIBLE }
        Screens.click(Screens.rows(list(R.id.featuredRecycler)!!).last().requireViewById(R.id.loadMore))
        Screens.waitUntil { shows(R.id.featuredRecycler, "Rain") }
        // Sun is still listed after Rain arrives, so page 2 is added to page 1 and does not
        // replace it.
        assertTrue(shows(R.id.featuredRecycler, "Sun"))

        Screens.click(view.requireViewById(R.id.searchButton))
        Screens.waitUntil { view.findViewById<View>(R.id.searchRecycler) != null }
        // Typing sends `filter[q]=sea`, which the dispatcher answers with the Sea page.
        view.requireViewById<View>(R.id.searchView).requireViewById<EditText>(R.id.editorSearchTextView).setText("sea")
        Screens.waitUntil { shows(R.id.searchRecycler, "Sea") }

        // Tapping the row previews it. The player is prepared with the mp3 link from the page
        // itself, the remote URL and not a local file.
        Screens.click(Screens.row(list(R.id.searchRecycler)!!, "Sea").requireViewById<View>(R.id.trackTapArea))
        Screens.waitUntil { player.playing && Screens.playing(list(R.id.searchRecycler)!!) }
        assertEquals(server.url("/files/Sea.mp3").toString(), player.prepared.toString())
        // `Screens.audible` writes Sea.mp3 into the draft's audio folder and registers it with
        // `ShadowMediaExtractor` as a minute of audio.
        val downloaded = Screens.audible(File(Screens.audioDir(), "Sea.mp3"))
        Screens.click(Screens.row(list(R.id.searchRecycler)!!, "Sea").requireViewById<View>(R.id.trackAccept))
        // Accepting the previewed track opens the cutter inside the catalogue sheet.
        Screens.waitUntil { sheet.childFragmentManager.findFragmentByTag("TrackCutBottomSheet") != null }
        // The file holds the same body the dispatcher serves for `/files/`.
        assertEquals("ID3 sound", downloaded.readText())
    }
}
