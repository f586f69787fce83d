package com.fenriro.sdk.ve.flow.export

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.fenriro.sdk.core.HardwareClassTest
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.license.TestLicense
import com.fenriro.sdk.export.data.ExportBundleProvider
import com.fenriro.sdk.export.data.ExportResult
import com.fenriro.sdk.ve.FfmpegTools
import com.fenriro.sdk.ve.di.VeSdkKoinStarter
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.ve.flow.ExportResultHandler
import com.fenriro.sdk.ve.flow.ExternalDraftInterceptor
import com.fenriro.sdk.ve.flow.session.SessionManager
import com.fenriro.sdk.core.data.DraftManager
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
import java.util.UUID

/**
 * Job 4: the bundle an export hands back (the session's music, the blurs, the caller's input), read
 * with the public helper; the host hooks as bound by default.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HardwareClassTest.GpuName::class])
class ExportBundleTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        stopKoin()
        TestLicense.reset()
    }

    @Test
    fun exportBundleAndHostHooks() = runBlocking {
        TestLicense.install("""{"veSdk": {"ppEffects": [201]}}""")
        FfmpegTools.install(app)
        VeSdkKoinStarter.start(app)
        val koin = GlobalContext.get()

        // The camera's track becomes the session's music, which the export bundle lists.
        val clip = VideoRecordRange(durationMs = 3000, speed = 1f, sourceUri = Uri.parse("file:///clip.mp4"),
            type = VideoSourceType.CAMERA, pipApplied = false, containsAudio = false)
        val track = TrackData(UUID.randomUUID(), "Song", Uri.parse("file:///song.mp3"))
        koin.get<SessionManager>().addCameraTrackToMusicEffects(listOf(clip), track)
        val input = Bundle().apply { putString("caller", "app") }
        var bundle: Bundle
        var music: List<MusicEffectExportData>
        do {
            bundle = koin.get<ExportBundleProvider>().createBundleAsync(input, emptyList()).await()
            music = ExportBundleHelper.getExportedMusicEffect(bundle)
        } while (music.isEmpty())
        assertEquals("Song", music.single().title)
        assertEquals("app", bundle.getBundle("export_input")!!.getString("caller"))
        assertEquals(emptyList<ExportBlurData>(), ExportBundleHelper.getExportedBlurEffectsData(bundle))
        bundle.getBundle("export_output")!!.putString("pixelate", "not json")
        assertEquals(emptyList<ExportBlurData>(), ExportBundleHelper.getExportedBlurEffectsData(bundle))

        // Default hooks: a saved draft is accepted; a finished export is handed back and closes.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        assertTrue(koin.get<ExternalDraftInterceptor>().onDraftSaved(activity, koin.get<DraftManager>().current.value).isSuccess)
        val success = ExportResult.Success(emptyList(), Uri.EMPTY, Uri.EMPTY, bundle)
        koin.get<ExportResultHandler>().doAction(activity, success)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(success, shadowOf(activity).resultIntent.getParcelableExtra<ExportResult.Success>("EXTRA_EXPORTED_SUCCESS"))
        assertTrue(activity.isFinishing)
    }
}
