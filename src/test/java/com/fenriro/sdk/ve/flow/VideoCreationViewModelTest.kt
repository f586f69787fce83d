package com.fenriro.sdk.ve.flow

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.util.Size
import android.view.SurfaceView
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.export.data.ExportTaskParams
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.Effects
import android.os.Looper
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.fenriro.sdk.core.HardwareClassTest
import com.fenriro.sdk.core.data.StorageProviderFactory
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.license.TestLicense
import com.fenriro.sdk.core.ui.ext.getPermissionsForCamera
import com.fenriro.sdk.core.ui.ext.getPermissionsForStorage
import com.fenriro.sdk.export.ExportFlowTest
import com.fenriro.sdk.ve.FfmpegTools
import com.fenriro.sdk.ve.di.VeSdkKoinStarter
import com.fenriro.sdk.ve.flow.VideoCreationViewModel.VideoImportProcess
import com.fenriro.sdk.veui.ui.loading.VideoImportException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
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
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import com.fenriro.sdk.ve.idleUntil

/**
 * The flow's view model as the screen drives it: media chosen in the gallery imported (a
 * file of no media type fails the import) and export refused without the editor's params.
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    shadows = [HardwareClassTest.GpuName::class, HardwareClassTest.NativeAbi::class, ExportFlowTest.FdOs::class, ExportFlowTest.OneVideoTrack::class],
    instrumentedPackages = ["com.fenriro.sdk.core"]
)
class VideoCreationViewModelTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        stopKoin()
        TestLicense.reset()
    }

    @Test
    fun importRefusedAndExportNeedsTheEditorsParams() {
        TestLicense.install("""{"veSdk": "*", "veApi": {"exportApi": {"isEnabled": true}}}""")
        FfmpegTools.install(app)
        VeSdkKoinStarter.start(app)
        shadowOf(app).grantPermissions(*getPermissionsForStorage())

        val gallery = Robolectric.buildActivity(VideoCreationActivity::class.java, VideoCreationActivity.startFromGallery(app, extras = bundleOf("EXTRA_THEME" to R.style.VideoCreationTheme))).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val viewModel = gallery.viewModel
        val events = mutableListOf<VideoImportProcess>()
        viewModel.videoImportProcess.observeForever { events += it.peekContent() }

        gallery.handleGalleryResult(OpenGalleryMode.NORMAL, listOf(Uri.fromFile(File(app.filesDir, "notes.txt").apply { writeText("x") })))
        assertTrue(idleUntil(10) { events.lastOrNull() is VideoImportProcess.Failure })
        assertTrue((events.last() as VideoImportProcess.Failure).cause is VideoImportException)

        // A picture becomes a slideshow clip.
        val picture = File(app.cacheDir, "picture.png").apply {
            outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Robolectric's file system reports no free space until told (none: the import stops).
        val movies = GlobalContext.get().get<StorageProviderFactory>().getStorageProvider(null).moviesDir.apply { mkdirs() }
        ShadowStatFs.registerStats(movies, 1_000_000, 1_000_000, 1_000_000)
        val from = events.size
        gallery.handleGalleryResult(OpenGalleryMode.NORMAL, listOf(Uri.fromFile(picture)))
        assertTrue(idleUntil(60) { events.size > from && events.last() !is VideoImportProcess.InProgress })
        assertTrue("${events.last()} ${(events.last() as? VideoImportProcess.Failure)?.cause?.stackTraceToString()}", events.last() is VideoImportProcess.Success)
        // A cancelled import leaves the next one free to make its slideshow.
        viewModel.cancelVideoImportProcess(false)
        val again = events.size
        gallery.handleGalleryResult(OpenGalleryMode.NORMAL, listOf(Uri.fromFile(picture)))
        assertTrue(idleUntil(60) { events.size > again && events.last() !is VideoImportProcess.InProgress })
        assertTrue(events.last() is VideoImportProcess.Success)

        // Export starts only from the params the editor prepares.
        assertThrows(IllegalStateException::class.java) { viewModel.exportData(null) }

        // With them, Next in the editor exports a picture and the flow closes with the result.
        val clip = Uri.fromFile(File(app.filesDir, "clip.mp4").apply { writeText("") })
        val editor = Robolectric.buildActivity(VideoCreationActivity::class.java, VideoCreationActivity.startFromEditor(app, arrayOf(clip))).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The editor's surface comes up: its player is taken (Robolectric's holder calls no one).
        val surface = editor.findViewById<SurfaceView>(R.id.editorSurfaceView)!!
        shadowOf(surface).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(surface.holder) }
        val range = VideoRecordRange(
            durationMs = 500, speed = 1f, sourceUri = Uri.fromFile(picture), mimeType = "image/png",
            type = VideoSourceType.SLIDESHOW, pipApplied = false, containsAudio = false
        )
        editor.viewModel.exportParamsHolder.exportTaskParams = ExportTaskParams(
            videoRanges = VideoRangeList(listOf(range)), effects = Effects(), musicEffects = emptyList(),
            videoVolume = 1f, coverUri = Uri.fromFile(picture), coverFrameSize = Size(64, 64),
            aspect = AspectRatio(9.0 / 16.0)
        )
        editor.onEditorNext(false, null)
        assertTrue(idleUntil(60) { editor.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)

        // A saved editor session: the camera entry asks whether to restore it.
        viewModel.saveEditorSession(listOf(range))
        // The session manager is one for the app and its restore event is taken once: the screens
        // this test left open would take it first.
        listOf(gallery, editor).forEach { viewModel.sessionManager.lastSessionData.removeObservers(it) }
        shadowOf(app).grantPermissions(*getPermissionsForCamera())
        val camera = Robolectric.buildActivity(VideoCreationActivity::class.java, VideoCreationActivity.startFromCamera(app)).setup().get()
        assertTrue(idleUntil(10) { camera.supportFragmentManager.fragments.any { it is DialogFragment } })
    }
}
