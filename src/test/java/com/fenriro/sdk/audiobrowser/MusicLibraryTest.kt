/*
 * Runs the customer music library sheet against a mock server whose dispatcher demands a bearer
 * header and routes each path to canned JSON or to a real audio file made with ffmpeg. The host
 * binds MusicLibraryProvider as "musicTrackProvider". The test moves through the home screen, a
 * favourite, a collection, offline recovery, download and wave decoding, then cutting to the 15 s
 * video length. It finishes with search and a failing search. The favourites list is shared
 * between the dispatcher and the assertions, and the server's recorded state carries across the
 * steps.
 */
package com.fenriro.sdk.audiobrowser

import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.TrackCutArgs
import com.fenriro.sdk.core.HardwareClassTest
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.ui.widget.TrackCutView
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.named
import org.robolectric.annotation.Config
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryConfig
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryProvider
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.ErrorMusicLibraryFragment
import com.fenriro.sdk.core.domain.ProvideTrackContract
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.lang.ref.WeakReference

/**
 * The customer music library (served here), bound by the host as its track provider:
 * featured tracks, collections and genres, a favourite added on the server, a collection's tracks,
 * no connection and "try again", a picked track downloaded, its wave decoded, and cut (the cutter
 * shows it against a 15 s video, plays the chosen range and hands back the track cut to it); then
 * search and a server error.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HardwareClassTest.GpuName::class, HardwareClassTest.NativeAbi::class], instrumentedPackages = ["com.fenriro.sdk.core"])
class MusicLibraryTest {

    private val server = MockWebServer()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Filled by the dispatcher when the sheet calls the add-favourite URL, and read by the test to
     * confirm the server saw the call.
     */
    private val favourites = mutableListOf<String>()

    /**
     * Set from the ffmpeg output before serveLibrary, since the dispatcher serves these bytes for
     * every "/files/" request.
     */
    private lateinit var song: ByteArray

    @After
    fun tearDown() {
        Screens.tearDown()
        server.shutdown()
    }

    /**
     * Builds one track's JSON. The file URL uses the title, so "Song B" is served from
     * "/files/Song B.mp3".
     */
    private fun track(id: String, title: String) =
        """{"external_id":"$id","title":"$title","subtitle":"Band","artist":"Band","album":"One","duration":30000000000,
           "url":"${server.url("/files/$title.mp3")}","genre":null,"mood":null,"image_url":null}"""

    /**
     * Fixed ids, so the favourite sent to the server can be compared exactly.
     */
    private val a = "00000000-0000-0000-0000-00000000000a"
    private val b = "00000000-0000-0000-0000-00000000000b"

    private fun serveLibrary() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Every request without exactly "Bearer t" gets 401, so the configured auth header
                // is checked on all calls.
                if (request.getHeader("Authorization") != "Bearer t") return MockResponse().setResponseCode(401)
                val path = request.path!!
                return when {
                    path == "/home" -> MockResponse().setBody(
                        """{"popular_tracks":[${track(a, "Song A")}],
                           "genre_playlists":[{"playlist_id":"g1","title":"Jazz","image_url":null}],
                           "collections":[{"playlist_id":"c1","title":"Chill","image_url":null}]}"""
                    )
                    path == "/favorites" -> MockResponse().setBody(
                        """{"tracks":[${favourites.joinToString { track(it, "Fav") }}]}"""
                    )
                    path.startsWith("/favorites/add/") -> {
                        // The id is the last path segment: "/favorites/add/<a>" appends a.
                        favourites += path.substringAfterLast('/')
                        MockResponse().setBody("{}")
                    }
                    // The collection is addressed by its title: collectionTracksUrl's %s is filled
                    // with "Chill", not with the playlist id "c1".
                    path == "/collections/Chill/tracks" -> MockResponse().setBody("""{"tracks":[${track(b, "Song B")}]}""")
                    // Reading the body consumes it. A query containing "boom" falls through to the
                    // 500 branch, which is how the search error is produced.
                    path == "/search" && "boom" !in request.body.readUtf8() ->
                        MockResponse().setBody("""{"result":{"tracks":[${track(b, "Song B")}]}}""")
                    path.startsWith("/files/") -> MockResponse().setBody(okio.Buffer().write(song))
                    else -> MockResponse().setResponseCode(500)
                }
            }
        }
    }

    @Test
    fun browsesFavouritesPicksCutsAndSearches() {
        // A 30 s tone, as the server's track files.
        val made = File(app.cacheDir, "song.mp3")
        // Needs ffmpeg at /usr/bin on the test machine. It writes a 30 s, 50 Hz mono sine to the
        // cache, and a non-zero exit fails the test.
        val ffmpeg = ProcessBuilder("/usr/bin/ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=50:duration=30", "-ac", "1", made.path).start()
        assertEquals(0, ffmpeg.waitFor())
        song = made.readBytes()
        serveLibrary()
        // Turns a path into a full URL on the mock server.
        val url = { path: String -> server.url(path).toString() }
        val player = Player()
        Screens.start(
            player,
            module {
                single {
                    // Each URL template with %s is filled with an id or a title when it is called,
                    // as the dispatcher's paths show.
                    MusicLibraryConfig(
                        authHeaderName = "Authorization", authHeaderValue = "Bearer t",
                        allTracksUrl = url("/all"), homeUrl = url("/home"), collectionsUrl = url("/collections"),
                        genresUrl = url("/genres"), collectionTracksUrl = url("/collections/%s/tracks"),
                        genreTracksUrl = url("/genres/%s/tracks"), favoriteTracksUrl = url("/favorites"),
                        addFavoriteTrackUrl = url("/favorites/add/%s"), removeFavoriteTrackUrl = url("/favorites/remove/%s"),
                        searchTracksUrl = url("/search"),
                    )
                }
            },
            // The host's choice of the library instead of the audio browser (see the README).
            module { single<ContentFeatureProvider<TrackData, Fragment>>(named("musicTrackProvider")) { MusicLibraryProvider() } },
        )
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val host = TrackHost()
        activity.supportFragmentManager.beginTransaction().add(host, "host").commitNow()
        val provider = GlobalContext.get().get<ContentFeatureProvider<TrackData, Fragment>>(named("musicTrackProvider"))
        // The 15_000 ms video length is what the cutter later fixes the chosen range to.
        val request = provider.requestContent(activity, ProvideTrackContract.createBundle(videoDuration = 15_000))
        provider.handleResult(WeakReference(host), (request as ContentFeatureProvider.Result.RequestUi).intent) {}
        Screens.waitUntil { host.childFragmentManager.findFragmentByTag("MusicLibraryBottomSheet")?.view != null }
        Screens.online()
        val sheet = host.childFragmentManager.findFragmentByTag("MusicLibraryBottomSheet")!!
        val view = sheet.requireView()
        fun list(id: Int) = view.findViewById<RecyclerView>(id)
        // A list not currently in the view counts as not showing the text.
        fun shows(id: Int, text: String) = list(id)?.let { l -> Screens.rows(l).any { text in Screens.texts(it) } } == true

        Screens.waitUntil { shows(R.id.featuredRecycler, "Song A") && shows(R.id.featuredRecycler, "Chill") }
        assertTrue(shows(R.id.featuredRecycler, "Jazz"))

        // The bookmark adds the track to the favourites on the server.
        Screens.click(Screens.row(list(R.id.featuredRecycler)!!, "Song A").requireViewById<View>(R.id.trackBookmark))
        // The bookmark sends Song A's id to the add-favourite URL, and the dispatcher appends it.
        Screens.waitUntil { favourites == listOf(a) }

        Screens.click(Screens.row(list(R.id.featuredRecycler)!!, "Chill"))
        Screens.waitUntil { shows(R.id.contentRecycler, "Song B") }
        assertEquals("Chill", view.requireViewById<TextView>(R.id.musicLibraryHeader).text)

        // Offline, a tap shows "no connection"; back online, "try again" plays the track.
        Screens.offline()
        Screens.click(Screens.row(list(R.id.contentRecycler)!!, "Song B").requireViewById<View>(R.id.trackTapArea))
        Screens.waitUntil { view.requireViewById<View>(R.id.no_connection_group).visibility == View.VISIBLE }
        assertTrue(!player.playing)
        Screens.online()
        Screens.click(view.requireViewById(R.id.try_again))
        Screens.waitUntil { player.playing && Screens.playing(list(R.id.contentRecycler)!!) }
        // The player is prepared with the server's file URL. The space in the title is
        // percent-encoded by server.url.
        assertEquals(url("/files/Song B.mp3"), player.prepared.toString())

        // "Use" downloads the playing track, decodes its wave and hands both to the cutter.
        val downloaded = Screens.audible(File(Screens.audioDir(), "Song B.mp3"))
        Screens.click(Screens.row(list(R.id.contentRecycler)!!, "Song B").requireViewById<View>(R.id.trackAccept))
        Screens.waitUntil { sheet.childFragmentManager.findFragmentByTag("TrackCutBottomSheet")?.view != null }
        // The downloaded file must hold exactly the bytes the server sent.
        assertTrue(song.contentEquals(downloaded.readBytes()))
        val cutter = sheet.childFragmentManager.findFragmentByTag("TrackCutBottomSheet")!!
        val wave = cutter.requireArguments().getParcelable<TrackCutArgs>("EXTRA_TRACK_CUT_ARGS")!!.soundRawData!!
        // The decoded wave is expected to have at least 30 × 400 = 12_000 samples, and more than
        // 1000 of them above 1000, so a silent or truncated decode fails.
        assertTrue(wave.samples.size >= 30 * 400 && wave.samples.count { it > 1000 } > 1000)

        // The first 15 s play in a loop; a drag along the wave moves the range, handed back cut.
        val cut = cutter.requireView()
        // The cutter plays the downloaded local file, not the remote URL.
        Screens.waitUntil { player.playing && player.prepared == Uri.fromFile(downloaded) }
        assertEquals("Duration 0:30", cut.requireViewById<TextView>(R.id.trackDuration).text)
        val wavesView = cut.requireViewById<TrackCutView>(R.id.trackCutView)
        val down = SystemClock.uptimeMillis()
        // Four touch events 400 ms apart drag from x=600 to x=200 across the wave at y=10, which
        // must move the range away from zero.
        listOf(MotionEvent.ACTION_DOWN to 600f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_UP to 200f)
            .forEachIndexed { i, (action, x) -> wavesView.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 400L, action, x, 10f, 0)) }
        Screens.click(cut.requireViewById(R.id.trackCutApply))
        Screens.waitUntil { host.picked.isNotEmpty() }
        val picked = host.picked.single()!!
        assertTrue(picked.fromMs > 0)
        // The range stays as long as the video: 15_000 ms, with fromMs moved past 0 by the drag.
        assertEquals(15_000L, picked.toMs - picked.fromMs)
        assertEquals(Uri.fromFile(downloaded), picked.localUri)

        // Opened again: search finds a match, and a query the server fails shows the error.
        Screens.waitUntil { !sheet.isAdded }
        provider.handleResult(WeakReference(host), request.intent) {}
        Screens.waitUntil { host.childFragmentManager.findFragmentByTag("MusicLibraryBottomSheet")?.view?.findViewById<View>(R.id.searchButton)?.isShown == true }
        val again = host.childFragmentManager.findFragmentByTag("MusicLibraryBottomSheet")!!
        Screens.click(again.requireView().requireViewById(R.id.searchButton))
        Screens.waitUntil { again.requireView().findViewById<View>(R.id.searchRecycler) != null }
        val query = again.requireView().requireViewById<View>(R.id.searchView).requireViewById<EditText>(R.id.editorSearchTextView)
        // "song" returns Song B from the search path.
        query.setText("song")
        Screens.waitUntil { again.requireView().findViewById<RecyclerView>(R.id.searchRecycler)!!.let { l -> Screens.rows(l).any { "Song B" in Screens.texts(it) } } }
        // "boom" makes the dispatcher answer 500, which the sheet shows as its error fragment.
        query.setText("boom")
        Screens.waitUntil { again.childFragmentManager.fragments.any { it is ErrorMusicLibraryFragment } }
    }
}
