package com.fenriro.sdk.audiobrowser

import android.net.ConnectivityManager
import android.net.Uri
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.ve.FfmpegTools
import com.fenriro.sdk.ve.data.InternetConnectionManager
import com.fenriro.sdk.ve.di.VeSdkKoinStarter
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.core.module.Module
import org.koin.dsl.module
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.TracksAdapter
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.ui.OnMusicTrackHandler
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import android.media.MediaFormat
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/**
 * Test code only: a screen that asks for a track, the audio output (a player that records what it
 * is asked), the SDK's Koin as the host starts it, and helpers that drive the sheets' views.
 */
class TrackHost : Fragment(), OnMusicTrackHandler {
    val picked = mutableListOf<TrackData?>()
    override fun handleMusicTrack(trackData: TrackData?) {
        picked += trackData
    }
}

class Player : AudioPlayer {
    @Volatile var prepared: Uri? = null
    @Volatile var playing = false
    override fun prepareTrack(musicUri: Uri) { prepared = musicUri }
    override fun hasTrack() = prepared != null
    override fun isPlaying() = playing
    override fun play(loop: Boolean, localFromMs: Long) { playing = prepared != null }
    override fun pause() { playing = false }
    override fun seekTo(localToMs: Long) = Unit
    override fun reset(stop: Boolean) { prepared = null; playing = false }
    override fun release() = Unit
    override fun setVolume(volume: Float) = Unit
    override fun setSpeed(speed: Float) = Unit
    override fun repeat(repeat: Boolean) = Unit
    override fun playRangeInLoop(localFromTime: Long, localToTime: Long) { playing = true }
    override fun setPositionUpdateListener(listener: (Long) -> Unit) = Unit
    override fun removePositionUpdateListener() = Unit
}

object Screens {
    private val app get() = RuntimeEnvironment.getApplication()
    private var check: MockWebServer? = null

    /**
     * Starts the SDK's Koin as the host does; the sound goes to [player], and [settings] (the
     * catalogues' addresses, a provider the host chooses) are the host's.
     */
    fun start(player: AudioPlayer, vararg settings: Module) {
        FfmpegTools.install(app)
        VeSdkKoinStarter.start(app)
        loadKoinModules(listOf(module { factory { player } }) + settings)
    }

    /** The folder where the SDK keeps the draft's audio. */
    fun audioDir(): File = GlobalContext.get().get<DraftManager>().getStorageProvider(null).audioDir

    /** The device's Wi-Fi is up, and the SDK's connection check (served here) answers the screens listening now. */
    fun online() {
        val server = check ?: MockWebServer().also {
            it.dispatcher = object : Dispatcher() { override fun dispatch(request: RecordedRequest) = MockResponse() }
            check = it
        }
        InternetConnectionManager.DoesNetworkHaveInternet.checkUrl = server.url("/check").toString()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, caps)
        val callbacks = shadowOf(connectivity).networkCallbacks
        val asked = server.requestCount + callbacks.size
        callbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
        // Each screen's check is answered on a background thread; the state follows at once.
        waitUntil { server.requestCount >= asked }
        Thread.sleep(200)
    }

    /** The device's network is lost. */
    fun offline() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(connectivity.activeNetwork!!) }
    }

    fun tearDown() {
        stopKoin()
        check?.shutdown()
        check = null
    }

    /** Runs the main thread and lets background work finish until [done] holds. */
    fun waitUntil(done: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /** Clicks as a user would, past the views' one-click-per-interval guard. */
    fun click(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.performClick()
    }

    /** The rows a list shows now, laid out on a phone-sized screen. */
    fun rows(list: RecyclerView): List<View> {
        list.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY)
        )
        list.layout(0, 0, 1080, 2400)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun row(list: RecyclerView, text: String): View = rows(list).first { text in texts(it) }

    /** Whether a track list marks a track as playing (its rows then offer "use"). */
    fun playing(list: RecyclerView) = (list.adapter as TracksAdapter).currentList.any { it.isPlaying }

    /** Serves the remote catalogue: one category, one group, one channel, one generated track. */
    fun serveCatalogue(server: MockWebServer) {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.path) {
                "/v2/GetServiceAccess" -> MockResponse().setBody("""{"data":{"code":"0","text":"ok","pat":"pat-7"}}""")
                "/v2/GetPlayMusic" -> MockResponse().setBody(
                    """{"data":{"categories":[{"category_id":1,"name":"Moods","playlist":"1","groups":[
                       {"name":"Calm","group_id":2,"channels":[{"channel_id":3,"name":"Ambient"}]}]}]}}"""
                )
                "/v2/RequestTrack" -> MockResponse().setBody(
                    """{"data":{"tasks":[{"task_id":"t1","task_status_code":1,"task_status_text":"wait","download_link":""}]}}"""
                )
                "/v2/TrackStatus" -> MockResponse().setBody(
                    """{"data":{"tasks":[{"task_id":"t1","task_status_code":2,"task_status_text":"done",
                       "download_link":"${server.url("/files/t1.mp3")}"}]}}"""
                )
                "/files/t1.mp3" -> MockResponse().setBody("ID3 sound")
                else -> MockResponse().setResponseCode(500)
            }
        }
    }

    /** A file that reads as a minute of audio. */
    fun audible(file: File): File = file.also {
        it.parentFile!!.mkdirs()
        it.writeText("ID3 sound")
        val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 44_100, 2)
            .apply { setLong(MediaFormat.KEY_DURATION, 60_000_000L) }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(it.path), format, ByteArray(0))
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(app, Uri.fromFile(it), null), format, ByteArray(0))
    }
}
