package com.fenriro.android.sdk.ve.timeline

import android.media.MediaFormat
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import com.fenriro.android.sdk.ve.timeline.`object`.CaptionsStatusCollector
import com.fenriro.android.sdk.ve.timeline.`object`.ObjectEffectEditorFragment
import com.fenriro.android.sdk.ve.timeline.`object`.ObjectEffectEditorViewModel
import com.fenriro.android.sdk.ve.timeline.blur.BlurEffectEditorFragment
import com.fenriro.android.sdk.ve.timeline.blur.BlurEffectEditorViewModel
import com.fenriro.android.sdk.ve.timeline.captions.CaptionsSheetState
import com.fenriro.sdk.veui.captions.CaptionsData
import com.fenriro.sdk.veui.captions.CaptionsProcessStatus
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.ObjectEffectEditorFeatureProvider
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import kotlinx.coroutines.runBlocking
import java.lang.ref.WeakReference
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.android.sdk.ve.timeline.music.MusicEditorFragment
import com.fenriro.android.sdk.ve.timeline.music.MusicEditorViewModel
import com.fenriro.android.sdk.ve.timeline.music.MusicEditorViewModel.ViewState
import com.fenriro.sdk.core.HardwareClassTest
import com.fenriro.sdk.audiobrowser.data.MubertApiConfig
import androidx.fragment.app.DialogFragment
import okhttp3.mockwebserver.MockWebServer
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import java.nio.ByteBuffer
import java.nio.ByteOrder
import com.fenriro.sdk.core.data.DraftsHelper
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.license.TestLicense
import com.fenriro.sdk.core.ui.ext.getPermissionsForStorage
import com.fenriro.sdk.export.ExportFlowTest
import com.fenriro.sdk.ve.FfmpegTools
import com.fenriro.sdk.ve.di.VeSdkKoinStarter
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.VeUiTestKoin
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.ve.processing.FFmpeg
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import android.media.MediaMetadataRetriever
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.data.DraftManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration
import java.util.UUID

/** The timeline editors, opened from the video-creation screen the way its editor opens them. */
@RunWith(RobolectricTestRunner::class)
@Config(
    shadows = [HardwareClassTest.GpuName::class, HardwareClassTest.NativeAbi::class, ExportFlowTest.FdOs::class],
    instrumentedPackages = ["com.fenriro.sdk.core"]
)
class TimelineEditorsTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        stopKoin()
        TestLicense.reset()
    }

    /** The flow's screen with the flow's Koin, behind the licence, holding the media permission. */
    private fun flow(): VideoCreationActivity {
        FfmpegTools.install(app)
        VeSdkKoinStarter.start(app)
        shadowOf(app).grantPermissions(*getPermissionsForStorage())
        TestLicense.install("""{"veSdk": {"ppEffects": [201]}}""")
        val drafts = GlobalContext.get().get<DraftsHelper>()
        return Robolectric.buildActivity(VideoCreationActivity::class.java, drafts.openLastDraft()).setup().get().also { idle() }
    }

    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun waitFor(done: () -> Boolean) {
        repeat(300) { if (done()) return; idle(); Thread.sleep(20) }
        error("timed out")
    }

    /** Clicks as a user does, after the one-click-per-interval guard has passed. */
    private fun View.click() {
        SystemClock.sleep(1100)
        idle() // the guards' re-enabling tasks are due now
        performClick()
        idle()
    }

    private fun RecyclerView.clickAction(nameResId: Int) {
        val exactly = View.MeasureSpec.EXACTLY
        measure(View.MeasureSpec.makeMeasureSpec(3000, exactly), View.MeasureSpec.makeMeasureSpec(300, exactly))
        layout(0, 0, 3000, 300)
        val name = context.getString(nameResId)
        val shown = (0 until childCount).map { getChildAt(it) }
        shown.singleOrNull { it.findViewById<android.widget.TextView>(R.id.textView)!!.text == name }?.click()
            ?: error("no '$name' among ${shown.map { it.findViewById<android.widget.TextView>(R.id.textView)!!.text }} of ${adapter?.itemCount}")
    }

    /** An audio file the media extractor reports as [durationMs] long. */
    private fun audio(name: String, durationMs: Long): Uri {
        val file = File(app.filesDir, name).apply { writeBytes(ByteArray(16)) }
        val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44_100, 1)
            .apply { setLong(MediaFormat.KEY_DURATION, durationMs * 1000) }
        val uri = Uri.fromFile(file)
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.path), format, ByteArray(0))
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(app, uri, null), format, ByteArray(0))
        return uri
    }

    /**
     * The music editor takes a picked track onto the timeline, edits it in its sheets and
     * saves the session. (Voice-over stops at the microphone: see the report.)
     */
    @Test
    fun musicEditorAddsAndEditsATrack() {
        val activity = flow()
        activity.onEditorHandleMusic(VideoRangeList(listOf(VeUiTestKoin.video(8000))))
        idle()
        val editor = activity.supportFragmentManager.findFragmentByTag("MusicEditorFragment") as MusicEditorFragment
        val vm = activity.getViewModel<MusicEditorViewModel>()
        val view = editor.requireView()
        val actions = view.findViewById<RecyclerView>(R.id.timelineEffectEditorActionsRecyclerView)!!

        // A track picked in the music browser comes back to the editor; a too short one is refused.
        editor.handleMusicTrack(TrackData(UUID.randomUUID(), "Short", audio("short.m4a", 1000)))
        editor.handleMusicTrack(TrackData(UUID.randomUUID(), "Song", audio("song.m4a", 20_000)))
        waitFor { vm.effects.isNotEmpty() }
        val track = vm.effects.single()
        assertEquals(MusicEffectType.TRACK to "Song", track.type to track.sourceTitle)

        // Selected as it comes in, the track opens its edit sheet; volume opens the video's volume sheet.
        // A click that lands while the list rebinds for the new track is dropped, as a tap would be.
        val sheetShown = { editor.childFragmentManager.findFragmentByTag("EditTrackBottomSheet")?.view != null }
        repeat(3) { if (!sheetShown()) { actions.clickAction(R.string.action_edit); idle(1) } }
        waitFor(sheetShown)
        val sheet = editor.childFragmentManager.findFragmentByTag("EditTrackBottomSheet")!!.requireView()
        sheet.findViewById<android.widget.SeekBar>(R.id.volumeSeekBar)!!.progress = 50
        sheet.findViewById<android.widget.SeekBar>(R.id.fadeInSeekBar)!!.progress = 500
        sheet.findViewById<View>(R.id.editTrackDoneBtn)!!.click()
        assertEquals(500L to 0.5f, vm.effects.single().fadeEffect.fadeInDurationMs to vm.effects.single().volume)
        actions.clickAction(R.string.action_volume)
        assertEquals(ViewState.EDIT_VIDEO_VOLUME, vm.getViewStateLive().value)
        assertNotNull(editor.childFragmentManager.findFragmentByTag("EditVolumeBottomSheet"))
        editor.onVolumeChanged(40)
        editor.onDone()

        // Done saves the session and closes the editor.
        assertEquals(ViewState.EDIT_MUSIC, vm.getViewStateLive().value)
        view.findViewById<View>(com.fenriro.sdk.veui.R.id.playbackControllerDoneButton)!!.click()
        idle()
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag("MusicEditorFragment"))
        assertEquals(listOf("song.m4a" to 0.5f), vm.effectsRepository.musicEffects.map { it.sourceUri.lastPathSegment to (it as EditorMusicEffect).volume })
        assertTrue(GlobalContext.get().get<EditorSessionHelper>().sessionParamsFile.readText().contains("song.m4a"))
    }

    /** Back on the music editor's volume sheet leaves it as Close does, with the volume it opened with. */
    @Test
    fun musicEditorVolumeSheetBackActsAsClose() {
        val activity = flow()
        activity.onEditorHandleMusic(VideoRangeList(listOf(VeUiTestKoin.video(8000).copy(type = VideoSourceType.CAMERA))))
        idle()
        val editor = activity.supportFragmentManager.findFragmentByTag("MusicEditorFragment") as MusicEditorFragment
        val vm = activity.getViewModel<MusicEditorViewModel>()
        val volume = vm.effectsRepository.originalVideoVolume
        editor.requireView().findViewById<RecyclerView>(R.id.timelineEffectEditorActionsRecyclerView)!!.clickAction(R.string.action_volume)
        editor.onVolumeChanged(40)
        (editor.childFragmentManager.findFragmentByTag("EditVolumeBottomSheet") as DialogFragment).requireDialog().onBackPressed()
        idle()
        assertEquals(ViewState.EDIT_MUSIC to volume, vm.getViewStateLive().value to vm.effectsRepository.originalVideoVolume)
    }

    /**
     * The text editor adds a text typed on the text screen and saves it; in captions mode,
     * captions the captions process recognised are shown in the captions sheet and deleted
     * through the delete dialog.
     */
    @Test
    fun objectEditorAddsTextAndDeletesCaptions() {
        val activity = flow()
        val ranges = VideoRangeList(listOf(VeUiTestKoin.video(8000)))
        val feature = GlobalContext.get().get<ObjectEffectEditorFeatureProvider>()
        fun open(captions: Boolean): ObjectEffectEditorFragment {
            val from = activity.supportFragmentManager.fragments.first()
            feature.handleAction(WeakReference(from), ObjectEffect.TextEffect::class, null, ranges, captions)
            idle()
            return activity.supportFragmentManager.findFragmentByTag("ObjectEffectEditorFragment") as ObjectEffectEditorFragment
        }
        val editor = open(false)
        val vm = activity.getViewModel<ObjectEffectEditorViewModel>()
        editor.requireView().findViewById<RecyclerView>(R.id.timelineEffectEditorActionsRecyclerView)!!.clickAction(R.string.action_add_text_effect)
        val text = activity.supportFragmentManager.findFragmentByTag("TextOnVideoFragment")!!
        text.requireView().findViewById<EditText>(com.fenriro.sdk.veui.R.id.editorTextInputText)!!.setText("Hello")
        idle()
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor { vm.effects.isNotEmpty() }
        assertEquals("Hello", (vm.effects.single() as ObjectEffect.TextEffect).appearanceParams.text)
        editor.requireView().findViewById<View>(com.fenriro.sdk.veui.R.id.playbackControllerDoneButton)!!.click()
        assertTrue(GlobalContext.get().get<EditorSessionHelper>().sessionParamsFile.readText().contains("Hello"))

        // Captions: a new set opens the sheet at the language choice; the recognised captions come in.
        val captionsEditor = open(true)
        val actions = captionsEditor.requireView().findViewById<RecyclerView>(R.id.timelineEffectEditorActionsRecyclerView)!!
        actions.clickAction(R.string.action_captions)
        assertEquals(CaptionsSheetState.LanguageSelection, vm.captionsSheetState.value)
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("CaptionsBottomSheet"))
        runBlocking {
            CaptionsStatusCollector(vm).emit(CaptionsProcessStatus.Success(listOf(
                CaptionsData(UUID.randomUUID(), 0, 2000, "one"), CaptionsData(UUID.randomUUID(), 3000, 5000, "two"))))
        }
        waitFor { vm.hasCaptions() }
        assertEquals(CaptionsSheetState.CaptionsPreview, vm.captionsSheetState.value)
        assertEquals(3, vm.effects.size)
        // Asked whether to make new captions, declining keeps the recognised ones on the board.
        actions.clickAction(R.string.action_captions)
        captionsEditor.childFragmentManager.findFragmentByTag("EditorAlertDialogFragment")!!.requireView()
            .findViewById<View>(com.fenriro.sdk.core.ui.R.id.alertNegativeButton)!!.click()
        assertEquals(3, vm.boardEffects.value!!.size)

        // Deleting a caption asks whether to delete it or all of them.
        vm.selectEffect(vm.effects.first { it.isCaptionEffect })
        idle()
        actions.clickAction(R.string.action_delete)
        val dialog = captionsEditor.childFragmentManager.findFragmentByTag("CaptionsDeleteDialog")!!
        dialog.requireView().findViewById<View>(R.id.deleteAllButton)!!.click()
        assertEquals(listOf("Hello"), vm.effects.map { (it as ObjectEffect.TextEffect).appearanceParams.text })
    }

    /**
     * The editor opened from its intent takes up, when it comes back, the text its object editor
     * added: its objects and the effects the export reads hold it.
     */
    @Test
    @Config(shadows = [ExportFlowTest.OneVideoTrack::class])
    fun objectEditorTextReachesTheEditor() {
        FfmpegTools.install(app)
        VeSdkKoinStarter.start(app)
        shadowOf(app).grantPermissions(*getPermissionsForStorage())
        TestLicense.install("""{"veSdk": {"ppEffects": [201]}}""")
        val clip = Uri.fromFile(File(app.filesDir, "clip.mp4").apply { writeText("") })
        val activity = Robolectric.buildActivity(VideoCreationActivity::class.java, VideoCreationActivity.startFromEditor(app, arrayOf(clip))).setup().get()
        idle()
        val editor = activity.supportFragmentManager.findFragmentByTag("EditorFragment") as EditorFragment
        editor.requireView().findViewById<View>(com.fenriro.sdk.veui.R.id.editorTextBtn)!!.click()
        val objects = activity.supportFragmentManager.findFragmentByTag("ObjectEffectEditorFragment") as ObjectEffectEditorFragment
        objects.requireView().findViewById<RecyclerView>(R.id.timelineEffectEditorActionsRecyclerView)!!.clickAction(R.string.action_add_text_effect)
        val text = activity.supportFragmentManager.findFragmentByTag("TextOnVideoFragment")!!
        text.requireView().findViewById<EditText>(com.fenriro.sdk.veui.R.id.editorTextInputText)!!.setText("Hello")
        idle()
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor { activity.getViewModel<ObjectEffectEditorViewModel>().effects.isNotEmpty() }
        objects.requireView().findViewById<View>(com.fenriro.sdk.veui.R.id.playbackControllerDoneButton)!!.click()

        fun hasHelloText() = editor.viewModel.objectsEffectsData.value.orEmpty()
            .any { (it as? ObjectEffect.TextEffect)?.appearanceParams?.text == "Hello" }
        waitFor { hasHelloText() }
        assertTrue(editor.viewModel.effectsRepository.containsTextEffect())
    }

    /**
     * AAC music recorded over with the camera, shorter than the trimmed videos, is decoded (to what
     * the buffer holds for its duration) and repeated into a WAV in the session.
     */
    @Test
    fun aacCameraMusicIsRepeatedOverTheTrimmedVideos() {
        val activity = flow()
        val m4a = File(app.filesDir, "tone.m4a")
        FFmpeg(app).execute(arrayOf("-f", "lavfi", "-i", "sine=frequency=441:duration=1", "-c:a", "aac", m4a.path)).waitFor()
        val uri = Uri.fromFile(m4a)
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(app, uri, null),
            MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44_100, 1).apply { setLong(MediaFormat.KEY_DURATION, 1_000_000L) }, ByteArray(0))
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri), MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/mp4")

        activity.onTrimmerOpenEditor(listOf(VeUiTestKoin.video(2500).copy(type = VideoSourceType.CAMERA)), TrackData(UUID.randomUUID(), "Tone", uri))
        val session = GlobalContext.get().get<DraftManager>().getStorageProvider().sessionDir
        fun wav() = session.listFiles { file -> file.name.endsWith(".wav") }?.singleOrNull()
        // 2.5 times the decoded second (mono, 16 bits, with its buffer's 1% to spare) after the header.
        waitFor { wav()?.let { Math.abs(it.length() - 44 - 2.5 * 1.01 * 2 * 44_100) < 8 } == true }
    }

    /**
     * The blur editor adds a circle and a square region, deletes one, refuses a region
     * where too little video is left, and saves.
     */
    @Test
    fun blurEditorAddsAndDeletesRegions() {
        val activity = flow()
        activity.onEditorOpenBlur(VideoRangeList(listOf(VeUiTestKoin.video(8000))), null)
        idle()
        val editor = activity.supportFragmentManager.findFragmentByTag("BlurEditorFragment") as BlurEffectEditorFragment
        val vm = activity.getViewModel<BlurEffectEditorViewModel>()
        val actions = editor.requireView().findViewById<RecyclerView>(R.id.timelineEffectEditorActionsRecyclerView)!!
        actions.clickAction(R.string.action_add_blur_effect_circle)
        actions.clickAction(R.string.action_add_blur_effect_square)
        assertEquals(listOf(ObjectEffect.BlurEffect.ShapeType.Circle, ObjectEffect.BlurEffect.ShapeType.Square),
            vm.effects.map { (it as ObjectEffect.BlurEffect).type })
        actions.clickAction(R.string.action_delete)
        waitFor { vm.effects.size == 1 }

        vm.videoPosition.value = 7900
        actions.clickAction(R.string.action_add_blur_effect_circle)
        assertEquals(true to null, vm.navigationEvents.value!!.let { it.hasBeenHandled to it.contentIfNotHandled })
        assertEquals(1, vm.effects.size)

        editor.requireView().findViewById<View>(com.fenriro.sdk.veui.R.id.playbackControllerDoneButton)!!.click()
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag("BlurEditorFragment"))
        assertTrue(GlobalContext.get().get<EditorSessionHelper>().sessionParamsFile.readText().contains("blur", ignoreCase = true))
    }

    /** The line the blur editor added for a fourth region at the playhead goes with that region. */
    @Test
    fun blurEditorDropsTheLineOfADeletedRegion() {
        val activity = flow()
        activity.onEditorOpenBlur(VideoRangeList(listOf(VeUiTestKoin.video(8000))), null)
        idle()
        val editor = activity.supportFragmentManager.findFragmentByTag("BlurEditorFragment") as BlurEffectEditorFragment
        val vm = activity.getViewModel<BlurEffectEditorViewModel>()
        val actions = editor.requireView().findViewById<RecyclerView>(R.id.timelineEffectEditorActionsRecyclerView)!!
        repeat(4) { actions.clickAction(R.string.action_add_blur_effect_circle) }
        assertEquals(listOf(0, 1, 2, 3) to 4, vm.effects.map { it.timelineIndex } to vm.getTimelineSize())
        actions.clickAction(R.string.action_delete)
        waitFor { vm.effects.size == 3 }
        assertEquals(3, vm.getTimelineSize())
    }

    /**
     * The shared timeline places each track on the first line free at the playhead, up to the
     * editor's lines; with none free a track is not added, and deleting the selected one frees its line.
     */
    @Test
    fun timelinePlacesTracksOnFreeLines() {
        val activity = flow()
        activity.onEditorHandleMusic(VideoRangeList(listOf(VeUiTestKoin.video(8000))))
        idle()
        val editor = activity.supportFragmentManager.findFragmentByTag("MusicEditorFragment") as MusicEditorFragment
        val vm = activity.getViewModel<MusicEditorViewModel>()
        val song = audio("song.m4a", 20_000)
        fun add(count: Int) {
            editor.handleMusicTrack(TrackData(UUID.randomUUID(), "Song", song))
            waitFor { vm.effects.size == count }
        }
        (1..3).forEach(::add)
        assertEquals(listOf(0, 1, 2), vm.effects.map { it.timelineIndex })
        editor.handleMusicTrack(TrackData(UUID.randomUUID(), "Song", song))
        Thread.sleep(500); idle()
        assertEquals(3, vm.effects.size)

        vm.selectEffect(vm.effects[1])
        idle()
        editor.requireView().findViewById<RecyclerView>(R.id.timelineEffectEditorActionsRecyclerView)!!.clickAction(R.string.action_delete)
        assertEquals(listOf(0, 2), vm.effects.map { it.timelineIndex })
        add(3)
        assertEquals(listOf(0, 2, 1), vm.effects.map { it.timelineIndex })
    }

    /**
     * The music editor's "Add track" opens the audio browser, which the host's start binds;
     * a track made with ffmpeg comes onto the timeline with its wave, the samples the decoder gave.
     */
    @Test
    fun musicEditorAsksTheBrowserAndShowsATracksWave() {
        val catalogue = MockWebServer()
        val activity = flow()
        loadKoinModules(module { single { MubertApiConfig(endpoint = catalogue.url("/v2/").toString()) } })
        activity.onEditorHandleMusic(VideoRangeList(listOf(VeUiTestKoin.video(8000))))
        idle()
        val editor = activity.supportFragmentManager.findFragmentByTag("MusicEditorFragment") as MusicEditorFragment
        val vm = activity.getViewModel<MusicEditorViewModel>()
        editor.requireView().findViewById<RecyclerView>(R.id.timelineEffectEditorActionsRecyclerView)!!
            .clickAction(R.string.action_add_music_track)
        waitFor { editor.childFragmentManager.findFragmentByTag("AudioBrowserBottomSheet")?.view != null }
        (editor.childFragmentManager.findFragmentByTag("AudioBrowserBottomSheet") as DialogFragment).dismissNow()
        catalogue.shutdown()

        // A 2 s tone; its wave is the decoder's mono 400 Hz samples (the buffer's spare end silent).
        val tone = File(app.filesDir, "tone.wav")
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=3:sample_rate=8000:duration=2", tone.path)
        val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 8000, 1).apply { setLong(MediaFormat.KEY_DURATION, 2_000_000) }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(tone.path), format, ByteArray(0))
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(app, Uri.fromFile(tone), null), format, ByteArray(0))
        editor.handleMusicTrack(TrackData(UUID.randomUUID(), "Tone", Uri.fromFile(tone)))
        waitFor { vm.effects.singleOrNull()?.waveData != null }
        val decoded = ffmpeg("-i", tone.path, "-f", "s16le", "-ac", "1", "-ar", "400", "-")
        val expected = ByteBuffer.wrap(decoded).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().let { b -> List(b.remaining()) { b.get(it) } }
        val wave = vm.effects.single().waveData!!
        assertEquals(400 to 1, wave.sampleRate to wave.channel)
        assertTrue(expected.size > 700 && expected.any { it > 1000 })
        assertEquals(expected, wave.samples.take(expected.size))
        assertTrue(wave.samples.drop(expected.size).all { it == 0.toShort() })
    }

    private fun ffmpeg(vararg args: String): ByteArray {
        val process = ProcessBuilder(listOf("/usr/bin/ffmpeg", "-v", "error", "-y") + args).redirectError(ProcessBuilder.Redirect.INHERIT).start()
        return process.inputStream.readBytes().also { assertEquals(0, process.waitFor()) }
    }
}
