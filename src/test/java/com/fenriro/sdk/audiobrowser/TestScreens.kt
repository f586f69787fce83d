package com.fenriro.sdk.audiobrowser

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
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

/** Test code only: a screen that asks for a track, and helpers that drive the sheets' views. */
class TrackHost : Fragment(), OnMusicTrackHandler {
    val picked = mutableListOf<TrackData?>()
    override fun handleMusicTrack(trackData: TrackData?) {
        picked += trackData
    }
}

object Screens {
    fun wifi() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, caps)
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
    }
}
