/*
 * Drives the audio browser sheet end to end through the "musicTrackProvider" binding in
 * Robolectric, using a mock server for the remote catalogue and a fake MediaStore provider. One
 * test walks categories, an empty search, a channel's tracks, preview, download and pick. It then
 * opens the sheet again for the device library and finally closes it with the close button. The
 * requests reuse one intent from requestContent, and each pick lands in the host fragment's picked
 * list. A second test checks ResetDownloadingTracks on a plain list.
 */
package com.fenriro.sdk.audiobrowser

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.data.BrowserTrackData
import com.fenriro.sdk.audiobrowser.data.MubertApiConfig
import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.TrackCategory
import com.fenriro.sdk.audiobrowser.ui.ResetDownloadingTracks
import com.fenriro.sdk.audiobrowser.ui.AudioBrowserBottomSheet
import com.fenriro.sdk.core.domain.ProvideTrackContract
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.HardwareClassTest
import com.fenriro.sdk.core.data.TrackData
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.named
import org.robolectric.annotation.Config
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.lang.ref.WeakReference

/**
 * The audio browser, opened by the provider the host's start binds, over a screen that asks
 * for a track: the remote catalogue's categories, a search that finds nothing, a channel's tracks,
 * preview, download and pick; then the device library, read from MediaStore by DeviceTrackLoader,
 * newest first.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HardwareClassTest.GpuName::class, HardwareClassTest.NativeAbi::class], instrumentedPackages = ["com.fenriro.sdk.core"])
class AudioBrowserTest {

    /**
     * Shut down in tearDown. Its "/v2/" URL is handed to MubertApiConfig so the browser talks only
     * to this server.
     */
    private val server = MockWebServer()
    private val app = RuntimeEnvironment.getApplication()

    /** MediaStore's audio table, as the device would answer. */
    class DeviceAudio : ContentProvider() {
        override fun onCreate() = true
        // Records the sort order the loader asked for, then returns one row. MatrixCursor.addRow
        // throws if the value count differs from the column count, so the loader's projection must
        // name exactly five columns.
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
            order = sortOrder
            return MatrixCursor(projection).apply { addRow(arrayOf("Old song", song.path, 9_000L, 1L, "Band")) }
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

        companion object {
            /**
             * Static, so the test can set the file before Robolectric creates the provider and
             * read the order afterwards. It must be set before the first query, or lateinit access
             * throws.
             */
            lateinit var song: File
            var order: String? = null
        }
    }

    @After
    fun tearDown() {
        Screens.tearDown()
        server.shutdown()
    }

    @Test
    fun browsesPreviewsDownloadsAndPicksTracks() {
        Screens.serveCatalogue(server)
        val player = Player()
        Screens.start(player, module { single { MubertApiConfig(endpoint = server.url("/v2/").toString()) } })
        val dir = Screens.audioDir()
        Screens.audible(File(dir, "Ambient_Track 1.mp3"))
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Applies the browser's theme overlay to the activity before any sheet is shown from it.
        activity.theme.applyStyle(R.style.AudioBrowserGalleryOverlay, true)
        val host = TrackHost()
        activity.supportFragmentManager.beginTransaction().add(host, "host").commitNow()

        // The provider the host's start binds for the screens that ask for a track.
        val provider = GlobalContext.get().get<ContentFeatureProvider<TrackData, Fragment>>(named("musicTrackProvider"))
        // Asks for tracks of at least 3_000 ms and expects a RequestUi result, whose intent is
        // reused for every later opening of the sheet.
        val request = provider.requestContent(activity, ProvideTrackContract.createBundle(minDuration = 3_000))
        // The host is held weakly. The empty callback leaves delivery of the pick to the host
        // fragment.
        provider.handleResult(WeakReference(host), (request as ContentFeatureProvider.Result.RequestUi).intent) {}
        Screens.waitUntil { host.childFragmentManager.findFragmentByTag("AudioBrowserBottomSheet") != null }
        Screens.online()
        val sheet = host.childFragmentManager.findFragmentByTag("AudioBrowserBottomSheet") as AudioBrowserBottomSheet
        val view = sheet.requireView()
        val list = view.requireViewById<RecyclerView>(R.id.audioBrowserTrackList)
        val title = view.requireViewById<TextView>(R.id.audioBrowserTitleView)
        Screens.waitUntil { list.adapter != null && Screens.rows(list).any { "Calm" in Screens.texts(it) } }
        // At the top level the title reads "Music"; after opening a channel it reads the channel's
        // name.
        assertEquals("Music", title.text)

        // A search in the categories that matches none says so.
        val search = view.requireViewById<EditText>(R.id.editorSearchTextView)
        // "zz" matches no category title, so the list's error view shows the empty-search message.
        // Clearing the field brings the categories back.
        search.setText("zz")
        val error = view.requireViewById<TextView>(R.id.errorView)
        Screens.waitUntil { error.text == "No categories found" }
        search.setText("")
        Screens.waitUntil { Screens.rows(list).any { "Calm" in Screens.texts(it) } }

        // Navigation goes two levels down: the category "Calm" lists the channel "Ambient", and
        // the channel lists its tracks.
        Screens.click(Screens.row(list, "Calm"))
        Screens.waitUntil { Screens.rows(list).any { "Ambient" in Screens.texts(it) } }
        Screens.click(Screens.row(list, "Ambient"))
        Screens.waitUntil { Screens.rows(list).any { "Track 1" in Screens.texts(it) } }
        assertEquals("Ambient", title.text)

        // A tap previews the track; "use" downloads it into the draft and hands it to the screen.
        Screens.click(Screens.row(list, "Track 1"))
        Screens.waitUntil { player.playing }
        // Preview streams the remote file URL from the server, not a local copy.
        assertEquals(server.url("/files/t1.mp3").toString(), player.prepared.toString())
        Screens.click(Screens.row(list, "Track 1").requireViewById<View>(R.id.trackUseBtn))
        Screens.waitUntil { host.picked.isNotEmpty() }
        val picked = host.picked.single()!!
        // The downloaded track is named "<channel>_<track>", here "Ambient_Track 1", and lands as
        // that file plus ".mp3" in the draft's audio folder.
        assertEquals("Ambient_Track 1", picked.title)
        // Both sides go through File.toURI().path, so the comparison ignores differences in how
        // the two paths are spelled.
        assertEquals(File(dir, "Ambient_Track 1.mp3").toURI().path, File(picked.localUri.path!!).toURI().path)

        // The device library, newest first.
        DeviceAudio.song = Screens.audible(File(app.cacheDir, "old.mp3"))
        // The provider is registered only now, so the remote part above never reached the fake
        // library.
        Robolectric.setupContentProvider(DeviceAudio::class.java, "media")
        // READ_MEDIA_AUDIO is granted so the library can query MediaStore.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        host.picked.clear()
        // Reopening with the same intent shows a new sheet, since the previous one closed after
        // the pick.
        provider.handleResult(WeakReference(host), request.intent) {}
        Screens.waitUntil { host.childFragmentManager.findFragmentByTag("AudioBrowserBottomSheet")?.view != null }
        val library = host.childFragmentManager.findFragmentByTag("AudioBrowserBottomSheet")!!.requireView()
        val libraryList = library.requireViewById<RecyclerView>(R.id.audioBrowserTrackList)
        Screens.waitUntil { libraryList.adapter != null }
        Screens.click(library.requireViewById<View>(R.id.audioBrowserLibraryView))
        Screens.waitUntil { Screens.rows(libraryList).any { "Old song" in Screens.texts(it) } }
        assertEquals("My library", library.requireViewById<TextView>(R.id.audioBrowserTitleView).text)
        // Newest first is requested as "date_added DESC" in the query's sortOrder.
        assertEquals("date_added DESC", DeviceAudio.order)
        Screens.click(Screens.row(libraryList, "Old song").requireViewById<View>(R.id.trackUseBtn))
        Screens.waitUntil { host.picked.isNotEmpty() }
        assertEquals(Uri.fromFile(DeviceAudio.song).path, host.picked.single()!!.localUri.path)
        // Picking from the library does not leave a preview playing.
        assertTrue(player.prepared == null || !player.playing)

        // At the top level, the close button closes the sheet.
        Screens.waitUntil { host.childFragmentManager.findFragmentByTag("AudioBrowserBottomSheet") == null }
        provider.handleResult(WeakReference(host), request.intent) {}
        Screens.waitUntil { host.childFragmentManager.findFragmentByTag("AudioBrowserBottomSheet")?.view != null }
        Screens.click(host.childFragmentManager.findFragmentByTag("AudioBrowserBottomSheet")!!.requireView().requireViewById(R.id.audioBrowserCloseView))
        Screens.waitUntil { host.childFragmentManager.findFragmentByTag("AudioBrowserBottomSheet") == null }
    }

    @Test
    fun clearingDownloadMarksKeepsCategoryEntries() {
        val category = BrowserTrackData.Category(TrackCategory(1, "Calm", TrackCategory.Type.TRACKS, Uri.EMPTY, null))
        val track = DurationTrackData.createRemote(title = "Sea", uri = Uri.EMPTY, durationMs = 1_000L)
        // The category entry and the list order are expected to survive unchanged; only the
        // track's last flag goes from true to false.
        val cleared = ResetDownloadingTracks(listOf(category, BrowserTrackData.Track(track, false, true)))
        assertEquals(listOf(category, BrowserTrackData.Track(track, false, false)), cleared)
    }
}
