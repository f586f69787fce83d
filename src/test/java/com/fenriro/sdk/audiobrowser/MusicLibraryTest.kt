package com.fenriro.sdk.audiobrowser

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.arcloud.di.ArCloudKoinModule
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryConfig
import com.fenriro.sdk.audiobrowser.di.AudioBrowserKoinModule
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryProvider
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.ErrorMusicLibraryFragment
import com.fenriro.sdk.core.data.ConnectionState
import com.fenriro.sdk.core.domain.ProvideTrackContract
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.gallery.di.GalleryKoinModule
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.lang.ref.WeakReference

/**
 * Job 3: the customer music library (served here) through its provider: featured tracks,
 * collections and genres, a favourite added on the server, a collection's tracks, no connection and
 * "try again", search, a server error, and a picked track downloaded and handed to the cutter.
 */
@RunWith(RobolectricTestRunner::class)
class MusicLibraryTest {

    private val server = MockWebServer()
    private val app = RuntimeEnvironment.getApplication()
    private val favourites = mutableListOf<String>()

    @After
    fun tearDown() {
        stopKoin()
        server.shutdown()
        HostBindings.connection.value = ConnectionState.CONNECTED
    }

    private fun track(id: String, title: String) =
        """{"external_id":"$id","title":"$title","subtitle":"Band","artist":"Band","album":"One","duration":30000000000,
           "url":"${server.url("/files/$title.mp3")}","genre":null,"mood":null,"image_url":null}"""

    private val a = "00000000-0000-0000-0000-00000000000a"
    private val b = "00000000-0000-0000-0000-00000000000b"

    private fun serveLibrary() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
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
                        favourites += path.substringAfterLast('/')
                        MockResponse().setBody("{}")
                    }
                    path == "/collections/Chill/tracks" -> MockResponse().setBody("""{"tracks":[${track(b, "Song B")}]}""")
                    path == "/search" && "boom" !in request.body.readUtf8() ->
                        MockResponse().setBody("""{"result":{"tracks":[${track(b, "Song B")}]}}""")
                    path.startsWith("/files/") -> MockResponse().setBody("ID3 sound")
                    else -> MockResponse().setResponseCode(500)
                }
            }
        }
    }

    @Test
    fun browsesFavouritesSearchesAndPicks() {
        Screens.wifi()
        serveLibrary()
        val url = { path: String -> server.url(path).toString() }
        startKoin {
            androidContext(app)
            modules(
                ArCloudKoinModule().module, AudioBrowserKoinModule().module, GalleryKoinModule().module,
                HostBindings.module(File(app.filesDir, "drafts"), HostBindings.Player()),
                module {
                    single {
                        MusicLibraryConfig(
                            authHeaderName = "Authorization", authHeaderValue = "Bearer t",
                            allTracksUrl = url("/all"), homeUrl = url("/home"), collectionsUrl = url("/collections"),
                            genresUrl = url("/genres"), collectionTracksUrl = url("/collections/%s/tracks"),
                            genreTracksUrl = url("/genres/%s/tracks"), favoriteTracksUrl = url("/favorites"),
                            addFavoriteTrackUrl = url("/favorites/add/%s"), removeFavoriteTrackUrl = url("/favorites/remove/%s"),
                            searchTracksUrl = url("/search"),
                        )
                    }
                }
            )
        }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val host = TrackHost()
        activity.supportFragmentManager.beginTransaction().add(host, "host").commitNow()
        val provider = MusicLibraryProvider()
        val request = provider.requestContent(activity, ProvideTrackContract.createBundle(videoDuration = 15_000))
        provider.handleResult(WeakReference(host), (request as ContentFeatureProvider.Result.RequestUi).intent) {}
        Screens.waitUntil { host.childFragmentManager.findFragmentByTag("MusicLibraryBottomSheet")?.view != null }
        val sheet = host.childFragmentManager.findFragmentByTag("MusicLibraryBottomSheet")!!
        val view = sheet.requireView()
        fun list(id: Int) = view.findViewById<RecyclerView>(id)
        fun shows(id: Int, text: String) = list(id)?.let { l -> Screens.rows(l).any { text in Screens.texts(it) } } == true

        Screens.waitUntil { shows(R.id.featuredRecycler, "Song A") && shows(R.id.featuredRecycler, "Chill") }
        assertTrue(shows(R.id.featuredRecycler, "Jazz"))

        // The bookmark adds the track to the favourites on the server.
        Screens.click(Screens.row(list(R.id.featuredRecycler)!!, "Song A").requireViewById<View>(R.id.trackBookmark))
        Screens.waitUntil { favourites == listOf(a) }

        Screens.click(Screens.row(list(R.id.featuredRecycler)!!, "Chill"))
        Screens.waitUntil { shows(R.id.contentRecycler, "Song B") }
        assertEquals("Chill", view.requireViewById<TextView>(R.id.musicLibraryHeader).text)

        // Offline, a tap shows "no connection"; back online, "try again" plays the track.
        HostBindings.connection.value = ConnectionState.DISCONNECTED
        Screens.click(Screens.row(list(R.id.contentRecycler)!!, "Song B").requireViewById<View>(R.id.trackTapArea))
        Screens.waitUntil { view.requireViewById<View>(R.id.no_connection_group).visibility == View.VISIBLE }
        val player = org.koin.core.context.GlobalContext.get().get<com.fenriro.sdk.core.data.AudioPlayer>() as HostBindings.Player
        assertTrue(!player.playing)
        HostBindings.connection.value = ConnectionState.CONNECTED
        Screens.click(view.requireViewById(R.id.try_again))
        Screens.waitUntil { player.playing }
        assertEquals(url("/files/Song B.mp3"), player.prepared.toString())

        // "Use" downloads the playing track and hands it to the cutter.
        Screens.audible(File(app.filesDir, "drafts/audio/Song B.mp3"))
        Screens.click(Screens.row(list(R.id.contentRecycler)!!, "Song B").requireViewById<View>(R.id.trackAccept))
        Screens.waitUntil { sheet.childFragmentManager.findFragmentByTag("TrackCutBottomSheet") != null }
        assertEquals("ID3 sound", File(app.filesDir, "drafts/audio/Song B.mp3").readText())
        sheet.childFragmentManager.findFragmentByTag("TrackCutBottomSheet")!!.let {
            (it as androidx.fragment.app.DialogFragment).dismissNow()
        }

        // Back to the featured page, then search: a match, then a query the server fails.
        Screens.click(view.requireViewById(R.id.musicLibraryCloseView))
        Screens.waitUntil { view.findViewById<View>(R.id.searchButton)?.isShown == true }
        Screens.click(view.requireViewById(R.id.searchButton))
        Screens.waitUntil { view.findViewById<View>(R.id.searchRecycler) != null }
        val query = view.requireViewById<View>(R.id.searchView).requireViewById<EditText>(R.id.editorSearchTextView)
        query.setText("song")
        Screens.waitUntil { shows(R.id.searchRecycler, "Song B") }
        query.setText("boom")
        Screens.waitUntil { sheet.childFragmentManager.fragments.any { it is ErrorMusicLibraryFragment } }
    }
}
