/*
 * Runs a full export of one still-image slideshow clip through the flow's Koin graph and reads
 * back the result bundle. First the session manager takes a camera track as music, and its audio
 * split over mixed camera and gallery clips is checked. The export manager then reports results
 * through LiveData, which the test polls by advancing the main looper until a Success arrives.
 * That Success carries a bundle with the music, the caller's input and the blur data. The same
 * Success is then passed to the default draft and result hooks on a plain activity.
 */
package com.fenriro.sdk.ve.flow.export

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.util.Size
import androidx.appcompat.app.AppCompatActivity
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.HardwareClassTest
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.license.TestLicense
import com.fenriro.sdk.export.ExportFlowTest
import com.fenriro.sdk.export.data.ExportFlowManager
import com.fenriro.sdk.export.data.ExportResult
import com.fenriro.sdk.export.data.ExportTaskParams
import com.fenriro.sdk.ve.di.VeSdkKoinStarter
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.flow.ExportResultHandler
import com.fenriro.sdk.ve.flow.ExternalDraftInterceptor
import com.fenriro.sdk.ve.flow.session.SessionManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration
import java.util.UUID

/**
 * An export run with the flow's modules hands back the result bundle (the session's music,
 * the caller's input), read with the public helper; the host hooks as the flow calls them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    shadows = [HardwareClassTest.GpuName::class, HardwareClassTest.NativeAbi::class, ExportFlowTest.FdOs::class, ExportFlowTest.OneVideoTrack::class],
    instrumentedPackages = ["com.fenriro.sdk.core"]
)
class ExportBundleTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // Stopping Koin and resetting the licence let the next test start the SDK again with its
        // own licence.
        stopKoin()
        TestLicense.reset()
    }

    @Test
    fun exportHandsBackTheBundle() = runBlocking {
        // This is set before the SDK starts, so the start reads the cache directory as the native
        // library path.
        app.applicationInfo.nativeLibraryDir = app.cacheDir.path
        TestLicense.install("""{"veSdk": "*", "veApi": {"exportApi": {"isEnabled": true}}}""")
        VeSdkKoinStarter.start(app)
        val koin = GlobalContext.get()

        // The camera's track becomes the session's music (as the flow does after recording).
        val picture = File(app.cacheDir, "picture.png").apply {
            outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val range = VideoRecordRange(
            durationMs = 500, speed = 1f, sourceUri = Uri.fromFile(picture), mimeType = "image/png",
            type = VideoSourceType.SLIDESHOW, pipApplied = false, containsAudio = false
        )
        val song = Uri.fromFile(File(app.cacheDir, "song.m4a").apply { writeBytes(ByteArray(16)) })
        koin.get<SessionManager>().addCameraTrackToMusicEffects(listOf(range), TrackData(UUID.randomUUID(), "Song", song))
        // Trimmed: a gallery clip splits the camera's track; the second part goes on where the first ended.
        val clip = { ms: Long, type: VideoSourceType -> range.copy(durationMs = ms, playToMs = ms, type = type) }
        // Only camera clips use the track. The first camera part starts at the track's fromMs of
        // 100, the gallery clip takes none, and the second camera part starts at 100 + 2000 =
        // 2100.
        val parts = koin.get<SessionManager>().calculateResultAudioList(
            listOf(clip(2000, VideoSourceType.CAMERA), clip(1000, VideoSourceType.GALLERY), clip(500, VideoSourceType.CAMERA)),
            TrackData(UUID.randomUUID(), "Song", song, fromMs = 100)
        )
        assertEquals(listOf(100L, 2100L), parts.map { it.startOffsetMsOnSource })

        val params = ExportTaskParams(
            videoRanges = VideoRangeList(listOf(range)), effects = Effects(), musicEffects = emptyList(),
            videoVolume = 1f, coverUri = Uri.fromFile(picture), coverFrameSize = Size(64, 64),
            aspect = AspectRatio(9.0 / 16.0)
        )
        // The caller's bundle is carried through the export and comes back under export_input in
        // the success bundle.
        params.additionalExportData = Bundle().apply { putString("caller", "app") }
        val results = mutableListOf<ExportResult>()
        val manager = koin.get<ExportFlowManager>()
        // observeForever collects every emitted result without a lifecycle owner, so none is
        // missed while the loop below advances the looper.
        manager.resultData.observeForever { results += it }
        Thread.sleep(500) // the session's music is written on the IO dispatcher
        manager.startExport(params)
        // Polls up to 1200 times; each pass advances the main looper by 50 ms and sleeps 50 ms of
        // real time so background work can post its results.
        repeat(1200) {
            if (results.lastOrNull() is ExportResult.Success || results.lastOrNull() is ExportResult.Error) return@repeat
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
        // If the export ended in Error, the cast throws and the test fails here; if nothing was
        // emitted, last() throws.
        val success = results.last() as ExportResult.Success
        val bundle = success.additionalExportData
        assertEquals("Song", ExportBundleHelper.getExportedMusicEffect(bundle).single().title)
        assertEquals("app", bundle.getBundle("export_input")!!.getString("caller"))
        // No blur effects were part of the export, so the helper returns an empty list.
        assertEquals(emptyList<ExportBlurData>(), ExportBundleHelper.getExportedBlurEffectsData(bundle))

        // Default hooks: a saved draft is accepted; a finished export is handed back and closes.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The current draft value from DraftManager goes to the interceptor, whose default answer
        // is a successful Result.
        assertTrue(koin.get<ExternalDraftInterceptor>().onDraftSaved(activity, koin.get<DraftManager>().current.value).isSuccess)
        // The default handler sets RESULT_OK with the Success under EXTRA_EXPORTED_SUCCESS and
        // finishes the activity, which the three checks below confirm.
        koin.get<ExportResultHandler>().doAction(activity, success)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(success, shadowOf(activity).resultIntent.getParcelableExtra<ExportResult.Success>("EXTRA_EXPORTED_SUCCESS"))
        assertTrue(activity.isFinishing)
    }
}
