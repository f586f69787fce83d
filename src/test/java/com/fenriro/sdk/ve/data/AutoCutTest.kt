/*
 * Checks AutoCutThemesRepository and the connection manager against a MockWebServer. Koin is
 * started with VeSdkKoinModule plus a module that binds AutoCutConfig to the server's URLs, a
 * fixed ThemeProvider and an interceptor that lets every request through. Responses are queued in
 * the order the repository fetches them, and the request bodies are then read back in the same
 * order. The theme load is refused without a licence and succeeds once one is installed. After
 * that come audio downloads that succeed or fail, then the connection state driven through the
 * shadowed ConnectivityManager. tearDown stops Koin, shuts the server down and resets the licence.
 */
package com.fenriro.sdk.ve.data

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import com.fenriro.sdk.core.HardwareClassTest
import com.fenriro.sdk.core.data.ConnectionManager
import com.fenriro.sdk.core.data.ConnectionState
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.effects.ThemeParams
import com.fenriro.sdk.core.effects.ThemeProvider
import com.fenriro.sdk.core.license.TestLicense
import com.fenriro.sdk.ve.data.autocut.AutoCutConfig
import com.fenriro.sdk.ve.data.autocut.AutoCutLoadingState
import com.fenriro.sdk.ve.data.autocut.AutoCutProcessDisposable
import com.fenriro.sdk.ve.data.autocut.AutoCutThemesRepository
import com.fenriro.sdk.ve.data.autocut.DownloadState
import com.fenriro.sdk.ve.di.VeSdkKoinModule
import com.fenriro.sdk.ve.domain.VideoRecordRange
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * AutoCut themes and their music from the AutoCut server (served on this machine, its
 * addresses bound as the host binds AutoCutConfig), behind the licence; the connection state.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HardwareClassTest.GpuName::class])
class AutoCutTest {

    /**
     * The server starts on the first call to url(), which happens when AutoCutConfig is built.
     */
    private val server = MockWebServer()
    private val app = RuntimeEnvironment.getApplication()

    /** The host's theme engine: one theme naming a licensed effect and a transition. */
    private val themeEngine = object : ThemeProvider {
        // Returns one theme for track t1 whatever the params. Its intervals start at 0 and 1.5,
        // which the test later expects as startTotal 0 and 1500, and shouldContinueProcessing is
        // never called.
        override suspend fun provide(params: ThemeParams, shouldContinueProcessing: () -> Boolean) = listOf(
            """{"track": "t1", "intervals": [
                {"from": 0, "to": 1.5, "effects": [{"name": "flash", "type": "visual"}]},
                {"from": 1.5, "to": 2, "effects": [{"name": "fade", "type": "transition"}]}]}"""
        )
    }

    @After
    fun tearDown() {
        stopKoin()
        server.shutdown()
        TestLicense.reset()
    }

    /**
     * Builds a zip holding a single one-byte entry, music.db, which the repository is expected to
     * unpack.
     */
    private fun zip(): Buffer = Buffer().write(ByteArrayOutputStream().also { bytes ->
        ZipOutputStream(bytes).use { it.putNextEntry(ZipEntry("music.db")); it.write(1) }
    }.toByteArray())

    @Test
    fun themesAndMusicComeFromTheServerBehindTheLicence() = runBlocking {
        startKoin {
            androidContext(app)
            modules(VeSdkKoinModule().module, module {
                single { AutoCutConfig(server.url("/data.zip").toString(), server.url("/tracks").toString()) }
                single<ThemeProvider> { themeEngine }
                // Lets every request through, so checking network availability cannot block the
                // server calls.
                single<Interceptor>(named("networkAvailabilityInterceptor")) { Interceptor { it.proceed(it.request()) } }
            })
        }.koin.run {
            assertTrue(get<Boolean>(named("autoCutConfigured")))
            val repository = get<AutoCutThemesRepository>()
            // An empty file stands at the range's source URI.
            val video = File(app.filesDir, "clip.mp4").apply { writeText("") }
            val videos = listOf(
                VideoRecordRange(durationMs = 3000, speed = 1f, sourceUri = Uri.fromFile(video),
                    type = VideoSourceType.GALLERY, pipApplied = false, containsAudio = true)
            )

            server.enqueue(MockResponse().setBody(zip()))
            // Only the first state is read, and it is an error while no licence is installed.
            val refused = repository.loadAutoCutThemes(app, videos, AutoCutProcessDisposable()).first()
            assertTrue(refused is AutoCutLoadingState.Error)

            TestLicense.install("""{"veSdk": {"ppEffects": [103]}}""")
            server.enqueue(MockResponse().setBody(zip()))
            server.enqueue(MockResponse().setBody(
                """{"result": [{"external_id": "t1", "title": "Song", "url": "${server.url("/t1.mp3")}", "duration": 2000000000}]}"""
            ))
            val loaded = repository.loadAutoCutThemes(app, videos, AutoCutProcessDisposable()).first()
            val theme = (loaded as AutoCutLoadingState.Success).themes.single()
            assertEquals("Song", theme.trackName)
            assertEquals(2000L, theme.trackDuration)
            assertEquals(listOf(0, 1500), theme.effects.map { it.startTotal })
            // The zip's entry is unpacked under the autocut folder in filesDir.
            assertTrue(File(app.filesDir, "autocut/music.db").exists())
            // Two requests are taken and skipped, and the third request's body must list exactly
            // the track id the theme named.
            assertEquals("""{"ids":["t1"]}""", server.run { takeRequest(); takeRequest(); takeRequest().body.readUtf8() })

            server.enqueue(MockResponse().setBody("mp3 bytes"))
            val track = repository.getAudioTrack("t1", server.url("/t1.mp3").toString()).last()
            // The last download state holds a file with the served bytes.
            assertEquals("mp3 bytes", (track as DownloadState.Success).file.readText())
            server.enqueue(MockResponse().setResponseCode(404))
            // A 404 answer ends the download flow in Error.
            assertTrue(repository.getAudioTrack("t1", server.url("/t1.mp3").toString()).last() is DownloadState.Error)

            // The connection state: a network with internet that answers the check counts.
            InternetConnectionManager.DoesNetworkHaveInternet.checkUrl = server.url("/check").toString()
            server.enqueue(MockResponse())
            val connections = get<ConnectionManager>()
            // Registers a network callback; single() below also checks that exactly one was
            // registered.
            connections.startListenConnectionChanges()
            val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
            val network = connectivity.activeNetwork!!
            // The active network is given the INTERNET capability before onAvailable, so the check
            // is made against the local server.
            shadowOf(connectivity).setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance().also {
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            })
            val callback = shadowOf(connectivity).networkCallbacks.single()
            callback.onAvailable(network)
            // Waits past the initial UNDEFINED state for the first settled value.
            assertEquals(ConnectionState.CONNECTED, connections.hasConnection.first { it != ConnectionState.UNDEFINED })
            callback.onLost(network)
            // Read straight from value with no wait, so onLost must update the state before it
            // returns.
            assertEquals(ConnectionState.DISCONNECTED, connections.hasConnection.value)
            connections.stopListenConnectionChanges()
        }
    }
}
