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
import com.fenriro.sdk.cameraui.data.CameraConfig
import com.fenriro.sdk.cameraui.ui.widget.TimeLineEntryView
import androidx.core.view.children
import okhttp3.mockwebserver.MockWebServer
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.junit.Assert.assertFalse
import com.fenriro.sdk.ve.FfmpegTools
import com.fenriro.sdk.ve.di.VeSdkKoinStarter
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.x_license_utils.LicenseStatus
import org.junit.After
import android.util.Size
import android.view.SurfaceView
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.data.StorageProviderFactory
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.export.data.ExportError
import com.fenriro.sdk.export.data.ExportResult
import com.fenriro.sdk.export.data.ExportTaskParams
import com.fenriro.sdk.ve.data.autocut.AutoCutConfig
import com.fenriro.sdk.ve.data.autocut.AutoCutThemesRepository
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.processing.FFmpeg
import okhttp3.Interceptor
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.koin.core.qualifier.named
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowStatFs
import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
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
import com.fenriro.sdk.ve.idleUntil

/**
 * The flow's screen as the app opens it (the intents its builders make, the manifest
 * entry), first refused by the licence, then, behind it, hosting the drafts screen and the trimmer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    shadows = [HardwareClassTest.GpuName::class, HardwareClassTest.NativeAbi::class, ExportFlowTest.FdOs::class, ExportFlowTest.OneVideoTrack::class],
    instrumentedPackages = ["com.fenriro.sdk.core"]
)
class VideoCreationFlowTest {

    private val app = RuntimeEnvironment.getApplication()

    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
        stopKoin()
        TestLicense.reset()
    }

    /** The flow's screen on the editor with [clip], behind the licence [json]. */
    private fun editor(clip: Uri, json: String): VideoCreationActivity {
        shadowOf(app).grantPermissions(*getPermissionsForStorage())
        TestLicense.install(json)
        return Robolectric.buildActivity(VideoCreationActivity::class.java, VideoCreationActivity.startFromEditor(app, arrayOf(clip))).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }
    }

    private fun range(name: String, durationMs: Long) = VideoRecordRange(
        durationMs = durationMs, speed = 1f, sourceUri = Uri.fromFile(File(app.filesDir, name).apply { if (!exists()) writeText("") }),
        type = VideoSourceType.GALLERY, pipApplied = false, containsAudio = true
    )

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

    /**
     * Auto-cut opened from the editor: the theme engine (its stand-in) makes a theme from each track
     * of the music data the AutoCut server (on this machine) serves, over the clips with the
     * licensed effects; the theme is presented once its music is down.
     */
    @Test
    fun autoCutMakesThemesFromTheServedMusicData() {
        val track = UUID.randomUUID().toString()
        val data = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { it.putNextEntry(ZipEntry("$track.db")); it.write(1) }
        }.toByteArray()
        server.enqueue(MockResponse().setBody(Buffer().write(data)))
        server.enqueue(MockResponse().setBody("""{"result": [{"external_id": "$track", "title": "Song", "url": "${server.url("/t.mp3")}", "duration": 2000000000}]}"""))
        server.enqueue(MockResponse().setBody("mp3 bytes"))
        FfmpegTools.install(app)
        VeSdkKoinStarter.start(app)
        loadKoinModules(module {
            single { AutoCutConfig(server.url("/data.zip").toString(), server.url("/tracks").toString()) }
            single<Interceptor>(named("networkAvailabilityInterceptor")) { Interceptor { it.proceed(it.request()) } }
        })
        val activity = editor(Uri.fromFile(File(app.filesDir, "clip.mp4").apply { writeText("") }), """{"veSdk": {"ppEffects": [103]}}""")

        activity.onEditorOpenAutoCut(VideoRangeList(listOf(range("a.mp4", 3000), range("b.mp4", 2000))))
        shadowOf(Looper.getMainLooper()).idle()
        val themes = activity.supportFragmentManager.findFragmentByTag("AutoCut")!!.requireView()
            .findViewById<RecyclerView>(R.id.autocutThemesRecyclerView)!!
        assertTrue(idleUntil(30) { themes.adapter!!.itemCount == 1 })
        val theme = GlobalContext.get().get<AutoCutThemesRepository>().savedAutoCutThemes.single()
        assertEquals("Song", theme.trackName)
        // The flash effect over each clip, a transition leading into the second one.
        assertEquals(listOf(0 to 3000, 3000 to 3500, 3000 to 5000), theme.effects.map { it.startTotal to it.endTotal })
        assertEquals("""{"ids":["$track"]}""", server.run { takeRequest(); takeRequest().body.readUtf8() })
    }

    /**
     * Export of a video clip from the editor without a cover: the cover frame is decoded by the
     * native video decoder, whose stand-in decodes no frame, so the export ends with the error the
     * flow shows instead of staying at Progress.
     */
    @Test
    fun exportOfAVideoEndsWithTheCoversError() {
        FfmpegTools.install(app)
        VeSdkKoinStarter.start(app)
        val clip = File(app.filesDir, "clip.mp4")
        FFmpeg(app).execute(arrayOf("-f", "lavfi", "-i", "testsrc=duration=1:size=64x48:rate=10", clip.path)).waitFor()
        val movies = GlobalContext.get().get<StorageProviderFactory>().getStorageProvider(null).moviesDir.apply { mkdirs() }
        ShadowStatFs.registerStats(movies, 1_000_000, 1_000_000, 1_000_000)
        val activity = editor(Uri.fromFile(clip), """{"veSdk": "*", "veApi": {"exportApi": {"isEnabled": true}}}""")
        val surface = activity.findViewById<SurfaceView>(R.id.editorSurfaceView)!!
        shadowOf(surface).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(surface.holder) }
        val range = range("clip.mp4", 500).copy(containsAudio = false)
        activity.viewModel.exportParamsHolder.exportTaskParams = ExportTaskParams(
            videoRanges = VideoRangeList(listOf(range)), effects = Effects(), musicEffects = emptyList(),
            videoVolume = 1f, coverUri = Uri.EMPTY, coverFrameSize = Size(64, 64), aspect = AspectRatio(9.0 / 16.0)
        )
        val results = mutableListOf<ExportResult>()
        activity.viewModel.exportResultData.observeForever { results += it }
        activity.onEditorNext(false, null)
        assertTrue(results.toString(), idleUntil(60) { results.any { it is ExportResult.Error || it is ExportResult.Success } })
        // The flow shows the error and stays open.
        assertEquals(ExportResult.Error(ExportError.PREVIEW_ERROR), results.last())
        assertTrue(!activity.isFinishing)
    }

    /**
     * The editor shows no config dump unless its config asks for one; the trimmer's aspect items
     * get the border they draw when checked.
     */
    @Test
    fun configViewerHiddenAndItemsBordered() {
        FfmpegTools.install(app)
        VeSdkKoinStarter.start(app)
        ShadowLog.clear()
        val clips = listOf("a.mp4", "b.mp4").map { Uri.fromFile(File(app.filesDir, it).apply { writeText("") }) }
        val editor = editor(clips[0], """{"veSdk": "*"}""")
        val editorView = editor.supportFragmentManager.findFragmentByTag("EditorFragment")!!.requireView()
        assertEquals(View.GONE, editorView.findViewById<View>(R.id.viewEditorConfigViewer)!!.visibility)

        val trimmer = Robolectric.buildActivity(VideoCreationActivity::class.java, VideoCreationActivity.startFromTrimmer(app, clips.toTypedArray())).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val trimmerView = trimmer.supportFragmentManager.findFragmentByTag("VideoTrimmerFragment")!!.requireView()
        val aspects = trimmerView.findViewById<RecyclerView>(R.id.trimmerAspectsRecyclerView)!!
        aspects.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        aspects.layout(0, 0, 2000, 300)
        assertTrue(aspects.childCount > 0)
        // A BorderedImageView without one looks its border up as resource 0 and logs the miss.
        assertEquals(emptyList<Any>(), ShadowLog.getLogsForTag("ContextEx").map { it.throwable?.message })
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

    /** The recorder's answer, a clip in the session's camera folder (500 ms, as this class's extractor takes every file). */
    private fun record(camera: CameraFragment, name: String) = File(camera.cameraViewModel.cameraSessionHelper.cameraRecordingsStorage.apply { mkdirs() }, name).also {
        it.writeBytes(ByteArray(16))
        GlobalContext.get().get<SdkManagerProvider>().provide().onRecordingFinished(RecordedVideoInfo(it.path, true))
        waitFor { camera.cameraViewModel.videoRecordingTimeline.list().any { clip -> clip.sourceUri.path == it.path } }
    }

    /** Two clips, Next to the trimmer, and Back: the camera made again shows both in its recording bar. */
    @Test
    fun cameraKeepsItsClipsAfterTheTrimmer() {
        FfmpegTools.install(app)
        VeSdkKoinStarter.start(app)
        // Two 500 ms clips make the minimum.
        GlobalContext.get().get<CameraConfig>().minRecordedTotalVideoDurationMs = 1000
        val (activity, camera) = camera()
        record(camera, "1.mp4")
        record(camera, "2.mp4")
        tap(camera.binding.cameraOverlayView.cameraOverlayBinding.cameraOverlayNextBtn)
        waitFor { activity.supportFragmentManager.findFragmentByTag("VideoTrimmerFragment")?.view != null }
        tap(activity.findViewById(R.id.trimmerActionCancelButton)!!)
        waitFor { camera.view != null }
        val bar = camera.binding.cameraOverlayView.cameraOverlayBinding.cameraOverlayTimeLineRecorderView
        fun shown() = bar.children.count { it is TimeLineEntryView }
        idleUntil(10) { shown() == 2 }
        assertEquals(2, shown())
    }

    /** The camera's music button opens the audio browser (the host's start binds it). */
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
     * The camera's Close and its reset dialog. Start over deletes the recordings and empties
     * the timeline, the camera staying open; Discard, and Close with nothing recorded, end the flow.
     */
    @Test
    fun cameraStartsOverDiscardsAndCloses() {
        val (activity, camera) = camera()
        val viewModel = camera.cameraViewModel
        val close = camera.binding.cameraOverlayView.cameraOverlayBinding.cameraOverlayCloseView
        fun record(name: String) = record(camera, name)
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
