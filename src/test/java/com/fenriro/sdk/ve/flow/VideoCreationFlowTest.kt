package com.fenriro.sdk.ve.flow

import android.app.Activity
import com.fenriro.sdk.export.ExportFlowTest
import java.io.File
import android.net.Uri
import android.os.Looper
import android.view.View
import com.fenriro.sdk.core.HardwareClassTest
import com.fenriro.sdk.core.data.DraftsHelper
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.license.FenriroVideoEditor
import com.fenriro.sdk.core.license.TestLicense
import com.fenriro.sdk.core.ui.ext.getPermissionsForCamera
import com.fenriro.sdk.core.ui.ext.getPermissionsForStorage
import com.fenriro.android.sdk.camera.RecordedVideoInfo
import com.fenriro.android.sdk.camera.SdkManagerProvider
import com.fenriro.sdk.audiobrowser.data.MubertApiConfig
import com.fenriro.sdk.cameraui.ui.CameraFragment
import okhttp3.mockwebserver.MockWebServer
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import android.media.MediaFormat
import org.junit.Assert.assertFalse
import com.fenriro.sdk.ve.FfmpegTools
import com.fenriro.sdk.ve.di.VeSdkKoinStarter
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.x_license_utils.LicenseStatus
import org.junit.After
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
import org.robolectric.android.controller.ActivityController

/**
 * Job 1: the flow's screen as the app opens it (the intents its builders make, the manifest
 * entry), first refused by the licence, then, behind it, hosting the drafts screen and the trimmer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    shadows = [HardwareClassTest.GpuName::class, HardwareClassTest.NativeAbi::class, ExportFlowTest.FdOs::class, ExportFlowTest.OneVideoTrack::class],
    instrumentedPackages = ["com.fenriro.sdk.core"]
)
class VideoCreationFlowTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        stopKoin()
        TestLicense.reset()
    }

    private fun entryPoint(intent: android.content.Intent) = intent.getSerializableExtra("EXTRA_ENTRY_POINT")

    @Test
    fun refusedThenOpensTheDraftsScreen() {
        // Robolectric's extractor (as the export test sets it) takes every file for a 500 ms clip.
        val clip = Uri.fromFile(File(app.filesDir, "clip.mp4").apply { writeText("") })
        assertEquals(EntryPoint.CAMERA, entryPoint(VideoCreationActivity.startFromCamera(app)))
        assertEquals(EntryPoint.GALLERY, entryPoint(VideoCreationActivity.startFromGallery(app)))
        assertEquals(EntryPoint.TRIMMER, entryPoint(VideoCreationActivity.startFromTrimmer(app, arrayOf(clip))))
        val editor = VideoCreationActivity.startFromEditor(app, arrayOf(clip))
        assertEquals(EntryPoint.EDITOR, entryPoint(editor))
        assertEquals(clip, editor.getParcelableArrayExtra("EXTRA_PREDEFINED_VIDEOS")!!.single())

        FfmpegTools.install(app)
        VeSdkKoinStarter.start(app)
        // The licence library refuses the token; with a licence that has expired the screen shows
        // the refusal, and its button closes it.
        assertNull(FenriroVideoEditor.initialize("token"))
        TestLicense.install("""{"veSdk": {"ppEffects": [201]}}""")
        FenriroLicenseManager::class.java.getDeclaredField("sessionLicenseState")
            .apply { isAccessible = true }.set(null, LicenseStatus.EXPIRED)
        val refused = Robolectric.buildActivity(VideoCreationActivity::class.java, VideoCreationActivity.startFromDrafts(app)).setup().get()
        val revoked = refused.binding.revokedLicenseParentView
        assertEquals(View.VISIBLE, revoked.root.visibility)
        // A click counts once the screen has been up for the click interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        revoked.revokedLicenseButton.performClick()
        assertTrue(refused.isFinishing)

        // Granted, with access to the media: the drafts screen opens.
        shadowOf(app).grantPermissions(*getPermissionsForStorage())
        TestLicense.install("""{"veSdk": {"ppEffects": [201]}}""")
        val drafts = GlobalContext.get().get<DraftsHelper>()
        val activity = Robolectric.buildActivity(VideoCreationActivity::class.java, drafts.openLastDraft()).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("DraftsFragment"))
        assertEquals(View.VISIBLE, activity.binding.videoCreationFragmentContainer.visibility)
        assertEquals(View.GONE, activity.binding.revokedLicenseParentView.root.visibility)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)

        // The trimmer opens with the clip it is given.
        val trimmer = Robolectric.buildActivity(VideoCreationActivity::class.java, VideoCreationActivity.startFromTrimmer(app, arrayOf(clip))).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(trimmer.supportFragmentManager.findFragmentByTag("VideoTrimmerFragment"))

        // The editor opens with the clip (its timeline asks for thumbnails only once shown).
        val editing = Robolectric.buildActivity(VideoCreationActivity::class.java, editor).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(editing.supportFragmentManager.findFragmentByTag("EditorFragment"))
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(done: () -> Boolean) {
        repeat(300) { if (done()) return; idle(); Thread.sleep(20) }
        error("timed out")
    }

    /** Taps as a user does, once the one-tap-per-interval guard has passed. */
    private fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.performClick()
        idle()
    }

    private val opened = mutableListOf<ActivityController<VideoCreationActivity>>()

    /** The flow's camera entry, behind the licence, with access to the camera and the media. */
    private fun camera(): Pair<VideoCreationActivity, CameraFragment> {
        FfmpegTools.install(app)
        VeSdkKoinStarter.start(app)
        shadowOf(app).grantPermissions(*getPermissionsForCamera(), *getPermissionsForStorage())
        TestLicense.install("""{"veSdk": {"ppEffects": [201]}}""")
        val activity = Robolectric.buildActivity(VideoCreationActivity::class.java, VideoCreationActivity.startFromCamera(app)).setup()
            .also { opened += it }.get()
        waitFor { activity.supportFragmentManager.findFragmentByTag("CameraFragment")?.view != null }
        return activity to activity.supportFragmentManager.findFragmentByTag("CameraFragment") as CameraFragment
    }

    /** Job 3: the camera's music button opens the audio browser (the host's start binds it). */
    @Test
    fun cameraMusicButtonOpensTheAudioBrowser() {
        val server = MockWebServer()
        val (_, camera) = camera()
        loadKoinModules(module { single { MubertApiConfig(endpoint = server.url("/v2/").toString()) } })
        tap(camera.binding.cameraOverlayView.musicIconView)
        waitFor { camera.childFragmentManager.findFragmentByTag("AudioBrowserBottomSheet")?.view != null }
        server.shutdown()
    }

    /**
     * Job 4: the camera's Close and its reset dialog. Start over deletes the recordings and empties
     * the timeline, the camera staying open; Discard, and Close with nothing recorded, end the flow.
     */
    @Test
    fun cameraStartsOverDiscardsAndCloses() {
        val (activity, camera) = camera()
        val viewModel = camera.cameraViewModel
        val sdk = GlobalContext.get().get<SdkManagerProvider>().provide()
        val close = camera.binding.cameraOverlayView.cameraOverlayBinding.cameraOverlayCloseView
        // The recorder's answer, a 4 s clip in the session's camera folder.
        fun record(name: String) = File(viewModel.cameraSessionHelper.cameraRecordingsStorage.apply { mkdirs() }, name).also {
            it.writeBytes(ByteArray(16))
            val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 720, 1280).apply { setLong(MediaFormat.KEY_DURATION, 4_000_000) }
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(app, Uri.fromFile(it), null), format, ByteArray(0))
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(it.path), format, ByteArray(0))
            sdk.onRecordingFinished(RecordedVideoInfo(it.path, true))
            waitFor { viewModel.videoRecordingTimeline.list().any { clip -> clip.sourceUri.path == it.path } }
        }
        fun choose(button: Int) {
            tap(close)
            tap(camera.childFragmentManager.findFragmentByTag("CameraResetDialogFragment")!!.requireView().findViewById(button)!!)
        }

        val first = record("1.mp4")
        choose(R.id.alertStartOverButton)
        waitFor { viewModel.videoRecordingTimeline.isEmpty() }
        assertFalse(first.exists())
        assertFalse(activity.isFinishing)
        record("2.mp4")
        choose(R.id.alertResetButton)
        waitFor { activity.isFinishing }
        opened.single().pause().stop().destroy()

        val (again, camera2) = camera()
        tap(camera2.binding.cameraOverlayView.cameraOverlayBinding.cameraOverlayCloseView)
        waitFor { again.isFinishing }
    }
}
