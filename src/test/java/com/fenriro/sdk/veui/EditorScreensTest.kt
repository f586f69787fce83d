package com.fenriro.sdk.veui

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import android.widget.EditText
import android.net.Uri
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.ve.media.WavWriter
import java.io.File
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.HardwareClassTest
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.license.TestLicense
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.core.data.TextOnMaskHandler
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.ObjectEffectEditorFeatureProvider
import com.fenriro.sdk.veui.data.transitions.EmptyTransitionDrawable
import com.fenriro.sdk.ve.flow.objecteditor.ObjectEffectEditorFeature
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.ui.text.TextOnMaskFragment
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.veui.domain.TrimmerAction
import com.fenriro.sdk.veui.data.stickers.GiphyApiService
import com.fenriro.sdk.veui.domain.EditorArgs
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.domain.LoadingType
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.autocut.AutoCutFragment
import com.fenriro.sdk.veui.ui.cover.ExtendedCoverImageFragment
import com.fenriro.sdk.veui.ui.drafts.DraftsFragment
import com.fenriro.sdk.veui.ui.sharing.VideoSharingFragment
import com.fenriro.sdk.veui.ui.sharing.VideoSharingViewModel
import com.fenriro.sdk.export.data.ExportedVideo
import com.fenriro.sdk.export.data.ExportError
import com.fenriro.sdk.export.data.ExportFlowManager
import com.fenriro.sdk.export.data.ExportResult
import com.fenriro.sdk.export.data.ExportStopReason
import com.fenriro.sdk.export.data.ExportTaskParams
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.domain.InteractionOnVideoType
import com.fenriro.sdk.veui.domain.InteractionParams
import com.fenriro.sdk.veui.domain.QuizData
import com.fenriro.sdk.veui.ui.interaction.EditorInteractionsDialog
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoFragment
import com.fenriro.sdk.veui.ui.widget.InterestView
import com.fenriro.sdk.veui.ui.widget.PollView
import com.fenriro.sdk.veui.ui.widget.QuizView
import com.fenriro.sdk.veui.ui.widget.ThumbnailPickerView
import com.fenriro.sdk.veui.ui.loading.LoadingDialogProvider
import com.fenriro.sdk.veui.ui.sticker.EditorStickersDialog
import com.fenriro.sdk.veui.ui.sticker.EditorStickersViewModel
import com.fenriro.sdk.veui.ui.sticker.StickerStatus
import com.fenriro.sdk.core.ui.widget.EditorSearchView
import org.koin.androidx.viewmodel.ext.android.getViewModel
import com.fenriro.sdk.veui.ui.text.TextOnVideoFragment
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerViewModel
import com.fenriro.sdk.veui.ui.widget.TrimmerView
import com.fenriro.sdk.veui.domain.TrimmerParams
import android.util.Range
import com.fenriro.sdk.core.effects.ThemeParams
import com.fenriro.sdk.core.effects.ThemeProvider
import com.fenriro.sdk.ve.data.autocut.AutoCutConfig
import okhttp3.Interceptor
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.koin.core.qualifier.named
import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.fenriro.sdk.veui.data.EditorConfig
import org.koin.dsl.module
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowToast

/** The editor screens, opened as the video-creation activity opens them. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HardwareClassTest.GpuName::class, HardwareClassTest.NativeAbi::class])
class EditorScreensTest {

    private val server = MockWebServer()

    @After
    fun tearDown() {
        stopKoin()
        TestLicense.reset()
        server.shutdown()
    }

    private fun host(): VeUiHostActivity = Robolectric.buildActivity(VeUiHostActivity::class.java).setup().get()

    private fun VeUiHostActivity.openEditor() = open(
        EditorFragment.newInstance(EditorArgs(VideoRangeList(listOf(VeUiTestKoin.video())), true, false, true)),
        "EditorFragment"
    )

    private fun waitFor(done: () -> Boolean) {
        repeat(500) { if (done()) return; VeUiTestKoin.idle(); Thread.sleep(20) }
        error("timed out")
    }

    /** Clicks as a user does, after the screens' one-click-per-interval guard has passed. */
    private fun View.click(id: Int) {
        SystemClock.sleep(1100)
        findViewById<View>(id)!!.performClick()
    }

    /**
     * The trimmer splits, rotates, deletes and reorders clips, sets the aspect and transitions, and
     * adds media; it goes back, and Done takes its videos on to the editor.
     */
    @Test
    fun trimmerGoesOnToTheEditor() {
        VeUiTestKoin.start()
        val host = host()
        val camera = VeUiTestKoin.video(4000, "a.mp4").copy(type = VideoSourceType.PIP, pipApplied = true)
        val tone = File(VeUiTestKoin.app.filesDir, "tone.wav").apply { WavWriter.makeWav(this, ByteArray(88200), 1, 44100) }
        val track = TrackData(UUID.randomUUID(), "Tone", Uri.fromFile(tone), toMs = 1000)
        val trimmer = host.open(VideoTrimmerFragment.newInstance(VideoRangeList(listOf(camera, VeUiTestKoin.video())), track, false, null, true), "VideoTrimmerFragment")
        val vm = trimmer.trimmerViewModel
        // The music the flow passes is prepared in the trimmer's audio player (ExoPlayer).
        val audio = VideoTrimmerViewModel::class.java.getDeclaredField("audioPlayer").apply { isAccessible = true }.get(vm) as AudioPlayer
        waitFor { audio.hasTrack() }
        // The thumbnail collectors are native (not on this machine) and their threads die: each step lets them go first.
        fun <T> noThumbs(step: () -> T): T {
            listOf("timelineThumbsCollectorHandler", "trimmerThumbsCollectorHandler").forEach {
                VideoTrimmerViewModel::class.java.getDeclaredField(it).apply { isAccessible = true }.set(vm, null)
            }
            return step()
        }
        fun durations() = vm.getCurrentVideoRecordRanges().map { it.providePlaybackDurationMs() }
        vm.getPlayerPositionData().value = 1500 // where the player stands
        // Picture-in-picture gives the volume action, which opens the advanced volume sheet; its seek bar sets the volume.
        val actions = trimmer.requireView().findViewById<RecyclerView>(R.id.trimmerTimelineActionButtonsRecyclerView)!!
        actions.scrollToPosition(3) // past the screen's edge
        VeUiTestKoin.idle()
        SystemClock.sleep(1100)
        actions.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        VeUiTestKoin.idle()
        val sheet = trimmer.childFragmentManager.findFragmentByTag("AdvancedAudioVolume")!!
        sheet.requireView().findViewById<SeekBar>(R.id.recordedVideoVolumeSeekBar)!!.progress = 40
        assertEquals(0.4f, GlobalContext.get().get<EffectsRepository>().originalVideoVolume)
        sheet.requireView().click(R.id.volumeDoneButton)
        noThumbs { vm.onActionSelected(TrimmerAction.SPLIT) }
        assertEquals(listOf(1500L, 2499L, 3000L), durations())
        noThumbs { vm.onActionSelected(TrimmerAction.ROTATE) }
        assertEquals(Rotation.ROTATION_90, vm.getCurrentVideoRecordRanges()[1].rotation)
        noThumbs { vm.onActionSelected(TrimmerAction.DELETE) }
        assertEquals(listOf(1500L, 3000L), durations())
        vm.showThumbs(vm.getCurrentVideoRecordRanges()[0])
        noThumbs { vm.swapVideo(0, 1) }
        noThumbs { trimmer.requireView().click(R.id.trimmerActionDoneButton) }
        assertEquals(listOf(3000L, 1500L), durations())
        trimmer.requireView().click(R.id.trimAspectBtn)
        vm.selectAspectSettings(EditorAspectSettings._4_5)
        noThumbs { trimmer.requireView().click(R.id.trimmerActionDoneButton) }
        assertEquals(EditorAspectSettings._4_5, vm.getAspectSettingsData().value!!.single { it.checked }.data)
        // A transition chosen between the clips stays there after Done; adding media asks for the gallery first.
        noThumbs { vm.showTransitions(vm.getCurrentTransitions().single()) }
        val fade = vm.getCheckableTransitions().value!!.last().data
        vm.selectTransition(fade)
        noThumbs { trimmer.requireView().click(R.id.trimmerActionDoneButton) }
        assertEquals(fade, vm.getCurrentTransitions().single().effectProvider)
        trimmer.requireView().click(R.id.timelineAddVideo)

        trimmer.requireView().click(R.id.trimmerActionCancelButton)
        noThumbs { trimmer.requireView().click(R.id.trimmerActionDoneButton) }
        waitFor { "editor=2" in host.calls }
        assertEquals(listOf("galleryPermissions", "trimmerBack"), host.calls.take(2))

        // A gesture the parent takes over (a cancel) ends the trim strip's drag, so the next touch starts one.
        val strip = trimmer.requireView().findViewById<TrimmerView>(R.id.singleTrimmerView)!!
        strip.setParams(TrimmerParams(3_000_000, 1_000_000, 3, 3000, Range(0L, 3000L), 3_000_000, Uri.EMPTY, 1.0)) // as the thumbs' meta gives
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL).forEach {
            strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 0f, 0f, 0))
            assertEquals(it == MotionEvent.ACTION_CANCEL, strip.mode == 0) // 0: no drag
        }
    }

    /**
     * Undo takes back the effect just applied; music and captions open the host's editors; Next asks
     * about the draft and, without one, hands the editor's videos on to export; back leaves.
     */
    @Test
    fun editorGoesNextAndBack() {
        VeUiTestKoin.start(module { single<ObjectEffectEditorFeatureProvider> { ObjectEffectEditorFeature() } })
        val host = host()
        val editor = host.openEditor()
        editor.viewModel.prepareEditorEffects(2001) // the visual effects tab
        val flash = object : VisualEffectDrawable by EmptyTransitionDrawable() { override fun getType() = 1 } // an FX
        editor.viewModel.startApplyingEffect(flash)
        editor.requireView().findViewById<View>(R.id.editorEffectUndoBtn)!!.performClick()
        assertEquals(null, GlobalContext.get().get<EffectsRepository>().findEffect(flash.uuid))
        editor.requireView().click(R.id.editorMusicBtn)
        editor.requireView().click(R.id.editorCaptionsBtn)
        assertEquals(listOf("music", "ObjectEffectEditorFragment captions=true"), host.calls)
        host.calls.clear()
        editor.requireView().click(R.id.editorNextButton)
        VeUiTestKoin.idle()
        val dialog = editor.childFragmentManager.findFragmentByTag("EditorAlertDialogFragment")!!
        dialog.requireView().click(com.fenriro.sdk.core.ui.R.id.alertNegativeButton)
        waitFor { "editorNext" in host.calls }
        host.onBackPressedDispatcher.onBackPressed()
        VeUiTestKoin.idle()
        assertEquals(listOf("editorNext", "editorBack"), host.calls)
    }

    /**
     * Auto-cut shows its error (themes behind the licence) and offers to retry; with the licence the
     * retry makes the themes from the AutoCut server (on this machine) and presents them once their music is down.
     */
    @Test
    fun autoCutShowsTheRefusal() {
        val track = UUID.randomUUID().toString()
        VeUiTestKoin.start(module {
            single { AutoCutConfig(server.url("/data.zip").toString(), server.url("/tracks").toString()) }
            single<Interceptor>(named("networkAvailabilityInterceptor")) { Interceptor { it.proceed(it.request()) } }
            single<ThemeProvider> { object : ThemeProvider { // the host's theme engine
                override suspend fun provide(params: ThemeParams, shouldContinueProcessing: () -> Boolean) =
                    listOf("""{"track": "$track", "intervals": [{"from": 0, "to": 1.5, "effects": [{"name": "flash", "type": "visual"}]}]}""")
            } }
        })
        fun zip() = MockResponse().setBody(Buffer().write(ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { it.putNextEntry(ZipEntry("music.db")); it.write(1) } }.toByteArray()))
        server.enqueue(zip())
        val autoCut = host().open(AutoCutFragment.newInstance(VideoRangeList(listOf(VeUiTestKoin.video())), false), "AutoCutFragment")
        waitFor { autoCut.requireView().findViewById<View>(R.id.autoCutErrorGroup)!!.visibility == View.VISIBLE }

        TestLicense.install("""{"veSdk": {"ppEffects": [103]}}""")
        server.enqueue(zip())
        server.enqueue(MockResponse().setBody("""{"result": [{"external_id": "$track", "title": "Song", "url": "${server.url("/t.mp3")}", "duration": 2000000000}]}"""))
        server.enqueue(MockResponse().setBody("mp3 bytes"))
        autoCut.requireView().click(R.id.autocutErrorButton)
        val themes = autoCut.requireView().findViewById<RecyclerView>(R.id.autocutThemesRecyclerView)!!
        waitFor { themes.adapter!!.itemCount == 1 }
        assertEquals(View.VISIBLE, autoCut.requireView().findViewById<View>(R.id.presentingGroup)!!.visibility)
    }

    /** The cover picker asks for the gallery permission and cancels through its host. */
    @Test
    fun coverPickerAsksForTheGalleryAndCancels() {
        VeUiTestKoin.start()
        val host = host()
        val cover = host.open(ExtendedCoverImageFragment.newInstance(true), "ExtendedCoverImageFragment")
        cover.requireView().click(R.id.extendedCoverImageChooseGalleryButton)
        // Granted, the gallery opens; leaving it without a choice keeps the screen.
        cover.onGalleryPermissionsGranted(true)
        val picker = Shadows.shadowOf(host).nextStartedActivityForResult!!
        Shadows.shadowOf(host).receiveResult(picker.intent, android.app.Activity.RESULT_CANCELED, null)
        VeUiTestKoin.idle()
        cover.requireView().click(R.id.extendedCoverImageCancelButton)
        assertEquals(listOf("galleryPermissions", "coverCancel"), host.calls)

        // Its thumb strip asks for the partial last thumb too: 1000 px hold 19 thumbs of 51 px and a part.
        val counts = mutableListOf<Int>()
        ThumbnailPickerView(host).apply {
            actionCallback = object : ThumbnailPickerView.ActionCallback {
                override fun onLoadThumbs(count: Int) { counts += count }
                override fun onPositionChanged(position: Long) = Unit
            }
            layout(0, 0, 1000, 90)
        }
        assertEquals(listOf(20), counts)
    }

    /** The drafts list opens a draft and deletes one after the confirmation. */
    @Test
    fun draftsListOpensAndDeletesDrafts() {
        VeUiTestKoin.start()
        val drafts = GlobalContext.get().get<DraftManager>()
        val other = drafts.addNewDraft()
        val host = host()
        val fragment = host.open(DraftsFragment.newInstance(), "DraftsFragment")
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.draftsRecyclerView)!!
        assertEquals(1, list.adapter!!.itemCount)
        val item = list.findViewHolderForAdapterPosition(0)!!.itemView
        item.click(R.id.draftItemThumbnailImage)
        VeUiTestKoin.idle()
        assertEquals(listOf("draft=${other.sameDayIndex}"), host.calls)

        item.click(R.id.draftOptionsButton)
        Shadows.shadowOf(host.application).latestPopupWindow!!.contentView.click(R.id.draftOptionsDeleteButton)
        VeUiTestKoin.idle()
        val dialog = fragment.childFragmentManager.findFragmentByTag("EditorAlertDialogFragment")!!
        dialog.requireView().click(com.fenriro.sdk.core.ui.R.id.alertPositiveButton)
        waitFor { drafts.allDrafts.value.size == 1 }
        waitFor { list.adapter!!.itemCount == 0 }
    }

    /** The sticker picker asks the stickers server set for this machine; without a key it says so. */
    @Test
    fun stickerPickerWithoutKeyShowsItsMessage() {
        GiphyApiService.giphyEndpoint = server.url("/v1/stickers/").toString()
        server.enqueue(MockResponse().setResponseCode(403))
        VeUiTestKoin.start()
        val host = host()
        EditorStickersDialog.newInstance().show(host.supportFragmentManager, "EditorStickersDialog")
        VeUiTestKoin.idle()
        val dialog = host.supportFragmentManager.findFragmentByTag("EditorStickersDialog")!!
        val message = dialog.requireView().findViewById<TextView>(R.id.editorStickersNoStickers)!!
        waitFor { message.visibility == View.VISIBLE }
        assertEquals(host.getString(R.string.stickers_no_key), message.text)
        assertTrue(server.takeRequest().path!!.startsWith("/v1/stickers/trending?offset=0"))

        // A search fills the list a page at a time.
        fun page(offset: Int) = """{"data": [""" + (1..2).joinToString { """{"id": "s$offset$it", "title": "cat",
            "images": {"fixed_height_small": {"url": "http://p/$it"}, "original": {"url": "http://o/$it"}}}""" } +
            """], "pagination": {"offset": $offset, "total_count": 4, "count": 2}}"""
        server.enqueue(MockResponse().setBody(page(0)))
        server.enqueue(MockResponse().setBody(page(2)))
        val stickers = dialog.getViewModel<EditorStickersViewModel>()
        dialog.requireView().findViewById<EditorSearchView>(R.id.editorStickersSearch)!!.text = "cat"
        SystemClock.sleep(1000)
        // The second page comes as the list shows the first.
        waitFor { stickers.stickersData.value.orEmpty().count { it is StickerStatus.Success } == 4 }
        val searches = List(server.requestCount - 1) { server.takeRequest().path!!.substringBefore("&rating") }
        assertEquals(listOf("/v1/stickers/search?q=cat&offset=0", "/v1/stickers/search?q=cat&offset=2"), searches)
    }

    /**
     * Text typed on the text screen comes back to the editor as a text object, and text on the
     * mask goes to the camera's mask handler. Back from a changed draft asks, in the editor's back
     * dialog, whether to keep the change; keeping it saves the draft and leaves.
     */
    @Test
    fun textOnVideoAddsATextObject() {
        val masks = mutableListOf<String>()
        VeUiTestKoin.start(module {
            single<TextOnMaskHandler> { object : TextOnMaskHandler {
                override fun applyText(text: String, color: Int) { masks += text }
                override fun getColorCountPage() = 8
            } }
        })
        SessionJsonSerializer.serializeEntryPoint(GlobalContext.get().get<EditorSessionHelper>().sessionParamsFile, EntryPoint.DRAFTS.toString())
        val host = host()
        val editor = host.openEditor()
        val text = host.open(TextOnVideoFragment.newInstance(), "TextOnVideoFragment")
        text.requireView().findViewById<EditText>(R.id.editorTextInputText)!!.setText("Hello")
        VeUiTestKoin.idle()
        host.onBackPressedDispatcher.onBackPressed()
        VeUiTestKoin.idle()
        val objects = editor.viewModel.objectsEffectsData
        waitFor { !objects.value.isNullOrEmpty() }
        assertEquals("Hello", (objects.value!!.single() as ObjectEffect.TextEffect).appearanceParams.text)

        host.supportFragmentManager.beginTransaction().remove(text).commitNow() // as the host pops it
        host.onBackPressedDispatcher.onBackPressed()
        VeUiTestKoin.idle()
        Shadows.shadowOf(host.application).latestPopupWindow!!.contentView.click(R.id.editorUpdateDraftButton)
        waitFor { "editorBack" in host.calls }
        // The kept draft's session holds the text object.
        val saved = SessionJsonSerializer.deserializeEditorEffects(GlobalContext.get().get<EditorSessionHelper>().sessionParamsFile)
        assertTrue(saved.objectEffects.single() is SerializableObjectEffectParams.Text)

        val mask = host.open(TextOnMaskFragment.newInstance(), "TextOnMaskFragment")
        mask.requireView().findViewById<EditText>(R.id.editorTextInputText)!!.setText("Mask")
        host.onBackPressedDispatcher.onBackPressed()
        assertEquals(listOf("Mask"), masks)
    }

    /** The interaction chooser sends the chosen kind to the editor, which asks its host to add it. */
    @Test
    fun interactionChooserAddsAnInteraction() {
        VeUiTestKoin.start(module { factory { EditorConfig(supportsInteractionQuestion = true) } })
        val host = host()
        val editor = host.openEditor()
        EditorInteractionsDialog.newInstance().show(host.supportFragmentManager, "EditorInteractionsDialog")
        VeUiTestKoin.idle()
        val list = host.supportFragmentManager.findFragmentByTag("EditorInteractionsDialog")!!
            .requireView().findViewById<RecyclerView>(R.id.editorInteractionsRecyclerView)!!
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor { "addInteraction" in host.calls }

        // The host opens the interaction editor on the chosen question: Done needs its text, then adds the effect.
        fun open() = InteractionOnVideoFragment.newInstance(null).also {
            host.supportFragmentManager.beginTransaction().add(android.R.id.content, it, "InteractionOnVideoFragment").addToBackStack(null).commit()
            VeUiTestKoin.idle()
        }
        val question = open().apply { requireView().dispatchApplyWindowInsets(WindowInsets.Builder().build()) } // as the window does
        question.requireView().click(R.id.editorInteractionDoneBtn)
        assertEquals(host.getString(R.string.interaction_err_no_question), ShadowToast.getTextOfLatestToast())
        question.requireView().findViewById<EditText>(R.id.questionEditView)!!.setText("Why?")
        question.requireView().click(R.id.editorInteractionDoneBtn)
        VeUiTestKoin.idle()
        SystemClock.sleep(500) // the closing animation
        VeUiTestKoin.idle()
        val effect = editor.viewModel.objectsEffectsData.value!!.single() as ObjectEffect.InteractionEffect
        assertEquals("Why?", (effect.params as InteractionParams.Question).question)
        // Quiz, poll and interest open their own views.
        mapOf(InteractionOnVideoType.QUIZ to QuizView::class, InteractionOnVideoType.POLL to PollView::class,
            InteractionOnVideoType.INTEREST to InterestView::class).forEach { (type, view) ->
            editor.viewModel.applyInteractionEffect(type)
            val screen = open()
            val child = screen.requireView().findViewById<ViewGroup>(R.id.editorInteractionViewContainer)!!.getChildAt(0)
            assertTrue(view.isInstance(child))
            if (child is PollView) { // a five-letter answer takes the small size as it is typed
                val answer = child.findViewById<EditText>(R.id.pollPositiveEditView)!!.apply { setText("Maybe") }
                assertEquals(host.resources.getDimensionPixelSize(R.dimen.interaction_poll_min_text_size).toFloat(), answer.textSize)
            }
            host.supportFragmentManager.popBackStackImmediate()
        }
        // A saved quiz, reopened with all its answers filled, gets a new id for its empty row.
        val quiz = android.view.LayoutInflater.from(host).inflate(R.layout.view_interaction_quiz, null) as QuizView
        quiz.params = InteractionParams.Quiz("Which?", listOf(QuizData(0, "Yes", true), QuizData(1, "No", false)))
        waitFor { quiz.quizAdapter.currentList.size == 3 }
        assertEquals(listOf(0L, 1L, 2L), quiz.quizAdapter.currentList.map { it.id })
    }

    /** A mask asked for before the list has loaded comes back as an error, and can be asked for again. */
    @Test
    fun maskMissingFromTheListIsReportedAndCanBeRetried() {
        VeUiTestKoin.start()
        val masks = GlobalContext.get().get<EditorAREffectHandler>()
        val errors = mutableListOf<Exception>()
        masks.effectErrorData.observeForever { it.contentIfNotHandled?.let(errors::add) }
        repeat(2) { n ->
            runBlocking { masks.downloadEffect("Rabbit", CoroutineScope(Dispatchers.Unconfined)) }
            waitFor { errors.size == n + 1 }
        }
    }

    /** The sharing screen's state is the export's result, when the export has one already. */
    @Test
    fun sharingShowsTheExportResultItOpensOn() {
        val result = ExportResult.Error(ExportError.EXPORT_RESULT_ERROR)
        val manager = object : ExportFlowManager {
            override val resultData = MutableLiveData<ExportResult>(result)
            override val provideExportInBackground = false
            override fun startExport(taskParams: ExportTaskParams) = Unit
            override fun setInactive() = Unit
            override fun stopExport(stopReason: ExportStopReason) = Unit
        }
        val shown = VideoSharingViewModel(manager).exportResultData.apply { observeForever {} }
        assertEquals(result, shown.value)
    }

    /** Closing the sharing screen after a finished export hands the export back to its caller. */
    @Test
    fun sharingClosedAfterAnExportHandsItBack() {
        VeUiTestKoin.start()
        val host = host()
        val video = ExportedVideo(Uri.parse("file:///v.mp4"), 64, 64, Uri.EMPTY, Uri.EMPTY, 1000)
        val success = ExportResult.Success(listOf(video), Uri.EMPTY, Uri.EMPTY, android.os.Bundle())
        host.open(VideoSharingFragment.newInstance(success, ""), VideoSharingFragment.TAG).requireView().click(R.id.closeButton)
        assertEquals(android.app.Activity.RESULT_OK, Shadows.shadowOf(host).resultCode)
        assertEquals(success, Shadows.shadowOf(host).resultIntent.getParcelableExtra<ExportResult.Success>("EXTRA_EXPORTED_SUCCESS"))
    }

    /** The loading sheet the flow shows during import and export. */
    @Test
    fun loadingSheetShowsAndHides() {
        VeUiTestKoin.start()
        val host = host()
        val loading = GlobalContext.get().get<LoadingDialogProvider>()
        loading.show(host.supportFragmentManager, LoadingType.EXPORT) {}
        VeUiTestKoin.idle()
        val sheet = host.supportFragmentManager.findFragmentByTag("EditorLoadingScreen")!!
        assertEquals(host.getString(LoadingType.EXPORT.titleResId), sheet.requireView().findViewById<TextView>(R.id.loadingScreenTitleView)!!.text)
        loading.hide(host.supportFragmentManager)
        VeUiTestKoin.idle()
        assertEquals(null, host.supportFragmentManager.findFragmentByTag("EditorLoadingScreen"))
    }
}
