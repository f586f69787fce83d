/*
 * Exercises the remote catalogue's TrackLoader and the SdkDownloadManager directly against a mock
 * server, without any UI. Categories, a channel and its generated track are loaded in turn, and
 * the recorded requests are then inspected in arrival order for the configured licence and token.
 * The downloader writes a served file into the draft's audio folder under the given name. A
 * missing file becomes a ServerError and leaves no file behind.
 */
package com.fenriro.sdk.audiobrowser

import android.net.Uri
import com.fenriro.sdk.audiobrowser.data.MubertApiConfig
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.SdkDownloadManager
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.TrackCategory
import com.fenriro.sdk.audiobrowser.domain.TrackLoader
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import com.fenriro.sdk.core.HardwareClassTest
import java.io.File

/**
 * The remote catalogue (MubertTrackLoader) lists categories, generates tracks of a channel
 * and MubertDownloader stores one in the draft's audio folder; the catalogue is served here.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HardwareClassTest.GpuName::class, HardwareClassTest.NativeAbi::class], instrumentedPackages = ["com.fenriro.sdk.core"])
class MubertCatalogueTest {

    private val server = MockWebServer()

    @After
    fun tearDown() {
        Screens.tearDown()
        server.shutdown()
    }

    @Test
    fun generatesChannelTracksAndDownloadsOne() = runBlocking {
        Screens.serveCatalogue(server)
        Screens.start(Player(), module {
            // The licence and token are fixed, so the request bodies can be searched for them
            // below.
            single { MubertApiConfig(endpoint = server.url("/v2/").toString(), mubertLicence = "lic-1", mubertToken = "tok-1") }
        })
        val dir = Screens.audioDir()
        val koin = GlobalContext.get()
        val loader = koin.get<TrackLoader>(named("remoteTrackLoader"))

        val groups = (loader.loadCategories() as Result.Data).data
        assertEquals(listOf("Calm"), groups.map { it.title })
        // Loading a category yields its sub-categories; here exactly one, of type TRACKS.
        val channel = (loader.loadCategories(groups[0]) as Result.Data).data.single()
        assertEquals(TrackCategory.Type.TRACKS, channel.type)
        val track = (loader.loadTracks(channel) as Result.Data).data.single()
        assertEquals("Track 1", track.title)
        assertEquals(TrackSource.REMOTE, track.source)
        assertEquals(60_000L, track.durationMs)
        // takeRequest returns recorded requests in arrival order, so the first body is the one
        // carrying licence and token. The body is passed as the message, so a failure shows what
        // was sent.
        val pat = server.takeRequest().body.readUtf8()
        assertTrue(pat, pat.contains("\"license\":\"lic-1\"") && pat.contains("\"token\":\"tok-1\""))
        // The second recorded request is taken without a check, so that the third is the track
        // generation call.
        server.takeRequest()
        val generate = server.takeRequest().body.readUtf8()
        assertTrue(generate, generate.contains("\"playlist\":\"1.2.3\"") && generate.contains("\"pat\":\"pat-7\""))

        val downloader = koin.get<SdkDownloadManager>()
        // The name given to download becomes the file name plus ".mp3" in the audio folder, here
        // "Ambient_Track 1.mp3".
        val local = (downloader.download(track.uri, "Ambient_Track 1") as Result.Data).data
        assertEquals("ID3 sound", File(local.path!!).readText())
        // Canonical paths are compared so that differences in path spelling do not fail the check.
        assertEquals(File(dir, "Ambient_Track 1.mp3").canonicalPath, File(local.path!!).canonicalPath)

        // A file the server does not have ends as a server error, and nothing is left behind.
        val missing = downloader.download(Uri.parse(server.url("/files/gone.mp3").toString()), "gone")
        // A missing file must come back as a Failure holding ServerError, with no partial file
        // left in the folder.
        assertEquals(Result.Failure(TrackLoadingException.ServerError()), missing)
        assertTrue(!File(dir, "gone.mp3").exists())
    }
}
