/*
 * One Robolectric test runs four checks in turn. It checks the folder layout the storage provider
 * derives from the app's files directory, and a camera-recording list saved to session JSON and
 * read back. It checks that timestamp-named files are sorted oldest first, and that both analytics
 * channels deliver. Each step builds its own objects; only the internal analytics reporter
 * registry is shared state, and the test adds a reporter to it without removing it.
 */
package com.fenriro.sdk.core.data

import android.net.Uri
import com.fenriro.sdk.core.analytics.EffectUsageExternalAnalyticsEvent
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsDispatcher
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsReceiver
import com.fenriro.sdk.core.analytics.InternalAnalyticsEvent
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.domain.CoreSessionJsonSerializer.CameraRecordings
import com.fenriro.sdk.core.domain.SerializableCameraRecording
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.media.MediaFileNameHelper
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Session folders, camera recordings in session JSON, file names and analytics. */
@RunWith(RobolectricTestRunner::class)
class SessionStorageTest {

    @Test
    fun sessionsAreStoredAndReported() {
        val app = RuntimeEnvironment.getApplication()
        // With null passed, the provider puts session and audio directly under filesDir and camera
        // inside session.
        val storage = VeSdkStorageProviderFactory(app, UriHelper()).getStorageProvider(null)
        assertEquals(File(app.filesDir, "session"), storage.sessionDir)
        assertEquals(File(storage.sessionDir, "camera"), storage.cameraDir)
        assertEquals(File(app.filesDir, "audio"), storage.audioDir)
        // These two folders must already exist as directories once the provider is built, not just
        // be paths.
        assertTrue(storage.moviesDir.isDirectory && storage.slideshowDir.isDirectory)

        // The clip's name uses the same timestamp pattern as the files sorted further down.
        val clip = File(storage.cameraDir, "2024-01-02T10-00-00.000.mp4").path
        val recordings = CameraRecordings.createCameraRecordingsJsonArray(
            SerializableCameraRecording(clip, listOf("Mask"), false, VideoSourceType.CAMERA, true, Uri.EMPTY)
        )
        val root = JSONObject().put(CameraRecordings.KEY, recordings)
        // The root holds the same array as recordings, so this entry, which has effects but no
        // uri, is in both; deserializeList drops it and getCameraEffects ignores its string value,
        // so only the clip and Mask come back.
        root.getJSONArray(CameraRecordings.KEY).put(JSONObject().put("effects", "no uri"))
        // Reparsing from toString makes the list go through its text form rather than the objects
        // built above.
        val restored = CameraRecordings.deserializeList(JSONObject(root.toString()))
        assertEquals(listOf(clip), restored.map { it.uri })
        assertEquals(listOf("Mask"), CameraRecordings.getCameraEffects(recordings))

        val older = File("2024-01-01T10-00-00.000.mp4")
        val newer = File("2024-01-02T10-00-00.000.mp4")
        // The name a.txt has no timestamp and is left out; newer, passed first, comes back second.
        assertEquals(listOf(older, newer), MediaFileNameHelper().sortInHistoricalOrder(arrayOf(newer, older, File("a.txt"))))

        // The assert right after dispatch expects the receiver to have been called before dispatch
        // returns.
        var external = ""
        ExternalSdkAnalyticsDispatcher(object : ExternalSdkAnalyticsReceiver {
            override fun onSdkEventReceived(data: String) { external = data }
        }).dispatch(EffectUsageExternalAnalyticsEvent("effect_applied", "Flash", "editor"))
        assertEquals("Flash", JSONObject(external).getJSONObject("data").getString("name"))

        // The internal report is awaited through a latch with a 5 second limit rather than read
        // straight away.
        val reported = CountDownLatch(1)
        val event = object : InternalAnalyticsEvent {}
        runBlocking {
            InternalSdkAnalytics.add(object : InternalSdkAnalytics.InternalAnalyticsReporter {
                // Comparing by identity keeps other events sent to the shared registry from
                // counting the latch down.
                override fun report(e: InternalAnalyticsEvent) { if (e === event) reported.countDown() }
            })
        }
        InternalSdkAnalytics.report(event)
        assertTrue(reported.await(5, TimeUnit.SECONDS))
    }
}
