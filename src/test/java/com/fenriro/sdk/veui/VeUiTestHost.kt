/*
 * Supplies the test side of the editor screens: a host activity that logs each callback as a short
 * string, an in-memory draft manager, and a Koin starter. The starter loads the SDK's modules plus
 * local bindings and a player double. A test calls VeUiTestKoin.start first, then builds
 * VeUiHostActivity, opens fragments through open, and reads calls and played to check what the
 * screens asked for. stopKoin must follow each test, because the Koin context is global.
 */
package com.fenriro.sdk.veui

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.arcloud.data.source.ArEffectsRepositoryProvider
import com.fenriro.sdk.arcloud.di.ArCloudKoinModule
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsDispatcher
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsReceiver
import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.DefaultDurationFormatter
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.EnabledEffectsProvider
import com.fenriro.sdk.core.data.OnDraftResultHandler
import com.fenriro.sdk.core.data.OrderProvider
import com.fenriro.sdk.core.data.StorageProviderFactory
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.ActionHandler
import com.fenriro.sdk.core.domain.ActionPerIntervalHandler
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.license.TestLicense
import com.fenriro.sdk.effectplayer.adapter.FenriroEffectPlayerKoinModule
import com.fenriro.sdk.export.di.VeExportKoinModule
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayerFactory
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.playback.di.VePlaybackSdkKoinModule
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.di.VeSdkKoinModule
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.data.CoverActionCallback
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.ObjectEffectEditorFeatureProvider
import com.fenriro.sdk.veui.data.captions.CaptionResultsParser
import com.fenriro.sdk.veui.data.captions.CaptionsProcess
import com.fenriro.sdk.veui.data.captions.CaptionsProcessor
import com.fenriro.sdk.veui.di.VeUiSdkKoinModule
import com.fenriro.sdk.veui.domain.StickerEffectCreationParams
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import com.fenriro.sdk.veui.ui.OnObjectEffectEditorActionHandler
import com.fenriro.sdk.veui.ui.OnStickerEffectChangeHandler
import com.fenriro.sdk.veui.ui.OnTextEffectChangeHandler
import com.fenriro.sdk.veui.ui.autocut.AutoCutFragment
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment
import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.lang.reflect.Proxy
import kotlin.reflect.KClass

/**
 * Test code only. Hosts the editor screens the way VideoCreationActivity does, and starts Koin with
 * the SDK's modules; the bindings the SDK's flow module makes (drafts, music data, orders, caption
 * process) are given here, small doubles where their classes belong to the flow part.
 */
internal class VeUiHostActivity : FragmentActivity(), OnDraftResultHandler, EditorFragment.OnActionCallback,
    VideoTrimmerFragment.ActionCallback, AutoCutFragment.OnActionCallback, CoverActionCallback,
    OnTextEffectChangeHandler, OnStickerEffectChangeHandler, OnObjectEffectEditorActionHandler {
    /**
     * Every callback below appends one tag here in call order, so a test can assert on the
     * sequence or on the last entry.
     */
    val calls = mutableListOf<String>()

    /**
     * The theme is applied before super.onCreate so that fragments added later inflate their views
     * with the editor theme's attributes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.FenriroEditorTheme)
        super.onCreate(savedInstanceState)
    }

    /**
     * Adds the fragment over the activity's content view and commits with commitNow, so it is
     * attached when this returns. The looper is then idled so that work posted during its start-up
     * has run before the test touches it.
     */
    fun <T : Fragment> open(fragment: T, tag: String): T {
        supportFragmentManager.beginTransaction().add(android.R.id.content, fragment, tag).commitNow()
        VeUiTestKoin.idle()
        return fragment
    }

    /**
     * A changed draft is logged by its sameDayIndex, e.g. draft=0 for the first in-memory draft.
     */
    override fun handleCurrentDraftChanged(draft: Draft) { calls += "draft=${draft.sameDayIndex}" }
    override fun onEditorNext(isDraftMode: Boolean, draft: Draft?) { calls += "editorNext" }
    override fun onEditorBack() { calls += "editorBack" }
    override fun onEditorOpenTrimmer(videoRanges: VideoRangeList, audioTrackData: TrackData?, aspectSettings: AspectSettings?) { calls += "trimmer" }
    override fun onEditorHandleMusic(videoRanges: VideoRangeList) { calls += "music" }
    override fun onEditorOpenBlur(videoRanges: VideoRangeList, effect: ObjectEffect.BlurEffect?) { calls += "blur" }
    override fun onEditorOpenAutoCut(videoRanges: VideoRangeList) { calls += "autoCut" }
    override fun onEditorOpenInteractions() { calls += "interactions" }
    override fun onEditorAddInteractionOnVideo() { calls += "addInteraction" }
    override fun onEditorOpenInteractionOnVideo(effect: ObjectEffect.InteractionEffect) { calls += "openInteraction" }
    override fun onEditorWithAutoCutAppliedBack() { calls += "autoCutBack" }
    /**
     * Logs how many ranges the trimmer hands on; one clip gives editor=1.
     */
    override fun onTrimmerOpenEditor(ranges: List<VideoRecordRange>, trackData: TrackData?) { calls += "editor=${ranges.size}" }
    override fun onTrimmerReady() { calls += "trimmerReady" }
    override fun onTrimmerBack() { calls += "trimmerBack" }
    override fun onAutoCutOpenEditor(videos: List<VideoRecordRange>) { calls += "autoCutEditor" }
    override fun onCoverNext(uri: Uri) { calls += "cover" }
    override fun onCoverCancel() { calls += "coverCancel" }
    override fun onGalleryPermissionsRequest() { calls += "galleryPermissions" }
    /**
     * Adding an object effect is accepted without being logged.
     */
    override fun handleAddObjectEffect(objectEffectClass: KClass<out ObjectEffect>, creationParams: ObjectEffect?) = Unit
    /**
     * Logs the container tag with the host fragment's EXTRA_IS_CAPTIONS flag; requireArguments
     * throws if that fragment was created without an arguments bundle.
     */
    override fun handleOpenObjectEffectEditor(hostFragment: Fragment, containerViewTag: String) {
        calls += "$containerViewTag captions=${hostFragment.requireArguments().getBoolean("EXTRA_IS_CAPTIONS")}"
    }

    // Text and stickers go on to the editor, as the video-creation activity passes them.
    private val editor get() = supportFragmentManager.fragments.filterIsInstance<EditorFragment>().first()
    /**
     * Each forward looks up the first EditorFragment attached at the time of the call; if none is
     * attached, first() throws NoSuchElementException.
     */
    override fun onTextEditorDone() = editor.onTextEditorDone()
    override fun onTextEditorEffectAdded(bitmap: Bitmap, effectParams: TextOnVideoAppearanceParams, scale: Float) =
        editor.onTextEditorEffectAdded(bitmap, effectParams, scale)
    override fun onTextEditorEffectChanged(effect: ObjectEffect.TextEffect) = editor.onTextEditorEffectChanged(effect)
    override fun onTextEditorEffectRemoved(effect: ObjectEffect.TextEffect) = editor.onTextEditorEffectRemoved(effect)
    override fun onStickerEffectAdded(effectParams: StickerEffectCreationParams) = editor.onStickerEffectAdded(effectParams)
}

/** Drafts kept in memory; the storage folders are the SDK's own. */
class TestDrafts(storage: StorageProviderFactory, dir: File) : DraftManager, StorageProviderFactory by storage {
    /**
     * The initial draft has index 0 and lives in subfolder 0 of the given directory; both flows
     * start holding it.
     */
    private val first = Draft(0, 1L, dir = File(dir, "0"))
    override val allDrafts = MutableStateFlow(listOf(first))
    override val current = MutableStateFlow(first)
    /**
     * The new draft's index and folder name are the current draft count. With only the first
     * draft, the new one is index 1 in folder 1, beside the current draft's folder. It is appended
     * to allDrafts but does not become current.
     */
    override fun addNewDraft() = Draft(allDrafts.value.size, System.currentTimeMillis(), dir = File(current.value.dir.parentFile, "${allDrafts.value.size}"))
        .also { allDrafts.value += it }
    /**
     * Copying ignores both arguments and just adds a new draft, as addNewDraft does.
     */
    override fun copy(draft: Draft, overwriteCover: Boolean) = addNewDraft()
    override fun setCurrentDraft(draft: Draft, clearPrevious: Boolean, notifyListeners: Boolean) { current.value = draft }
    /**
     * Drafts are matched with sameAs rather than equals; removing a draft leaves current
     * untouched.
     */
    override fun delete(draft: Draft) { allDrafts.value = allDrafts.value.filterNot { it.sameAs(draft) } }
    /**
     * Replaces each matching entry in place, keeping the list order and its length.
     */
    override fun update(draft: Draft) { allDrafts.value = allDrafts.value.map { if (it.sameAs(draft)) draft else it } }
    override fun resetPreviousDraft() = Unit
}

object VeUiTestKoin {
    val app get() = RuntimeEnvironment.getApplication()

    /**
     * Builds a dynamic proxy for interface T that answers List returns with an empty list,
     * primitive boolean returns with false, and everything else with null. A method returning int
     * or another primitive would throw NullPointerException when null is unboxed, so it suits only
     * interfaces whose called methods return these kinds.
     */
    private inline fun <reified T : Any> none(): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ ->
        when (m.returnType) { List::class.java -> emptyList<Any>(); java.lang.Boolean.TYPE -> false; else -> null }
    } as T

    /** What the flow module binds for the editor screens. */
    private val flowBindings = module {
        // The draft manager takes the SDK's StorageProviderFactory from Koin and keeps its drafts
        // under filesDir/drafts.
        single<DraftManager> { TestDrafts(get(), File(app.filesDir, "drafts")) }
        // Registers four named OrderProvider singles; each returns an empty order.
        listOf("colorFilterOrderProvider", "maskOrderProvider", "fxEffectsOrderProvider", "transitionEffectsOrderProvider")
            .forEach { name -> single<OrderProvider>(named(name)) { OrderProvider { emptyList() } } }
        single<EnabledEffectsProvider>(named("fxEffectsProvider")) { none() }
        listOf("timelineDurationFormatter", "audioDurationFormatter").forEach { name ->
            single<DurationFormatter>(named(name)) { DefaultDurationFormatter() }
        }
        single(named("videoEditorSingleVideoMode")) { false }
        single<MusicDataExtractor> { none() }
        single<ObjectEffectEditorFeatureProvider> { none() }
        // A factory rather than a single, so each injection gets its own ActionPerIntervalHandler
        // and no interval state is shared between screens.
        factory<ActionHandler> { ActionPerIntervalHandler() }
        // Starts with no track: the LiveData holds no value and audioTrack is null.
        single<AudioTrackHolder> { object : AudioTrackHolder { override val audioTrackData = androidx.lifecycle.MutableLiveData<TrackData?>(); override var audioTrack: TrackData? = null } }
        // Analytics events are dispatched to a receiver that drops them.
        single { ExternalSdkAnalyticsDispatcher(object : ExternalSdkAnalyticsReceiver { override fun onSdkEventReceived(data: String) = Unit }) }
        // Resolved lazily from other bindings: the repository comes from the AR cloud module, and
        // the colour-filter and mask order providers are the empty named ones registered above.
        single {
            EditorAREffectHandler(get(), 1_000, "Beauty", get<ArEffectsRepositoryProvider>().provide(),
                get(named("colorFilterOrderProvider")), get(named("maskOrderProvider")), get(), get())
        }
        // The caption parser, processor and process are singles whose constructor arguments are
        // all resolved from Koin on first injection.
        single { CaptionResultsParser() }
        single { CaptionsProcessor(get(), get(), get(), get()) }
        single { CaptionsProcess(get(), get()) }
    }

    /** Calls the editor screens made on the player, which is the playback part's (GL) one. */
    val played = mutableListOf<String>()

    /** The playback part's player, as a double that is always prepared. */
    private val playerDouble = module {
        // One provider whose factory makes a new proxy player on each request; every proxy appends
        // each method name it receives to played, so a test can see what the screens asked of
        // playback.
        single {
            VideoPlayerProvider(object : VideoPlayerFactory {
                override fun provideVideoPlayer() = Proxy.newProxyInstance(VideoPlayer::class.java.classLoader, arrayOf(VideoPlayer::class.java)) { _, m, a ->
                    played += m.name
                    // Answers by return type. A boolean is false for every method other than
                    // isPrepared, and int, long and float give zero. Anything else, including void
                    // methods, gets null.
                    when (m.returnType) {
                        java.lang.Boolean.TYPE -> m.name == "isPrepared"
                        Integer.TYPE -> 0
                        java.lang.Long.TYPE -> 0L
                        java.lang.Float.TYPE -> 0f
                        List::class.java -> emptyList<Any>()
                        else -> null
                    }
                } as VideoPlayer
            })
        }
    }

    /**
     * Must run before any screen is built and only once per test; startKoin refuses to start while
     * a global Koin context is already running.
     */
    fun start(vararg extra: Module) {
        // Redirects the application's native library folder to filesDir for the rest of the test.
        app.applicationInfo.nativeLibraryDir = app.filesDir.path
        played.clear()
        // The license is installed before the modules load, with an empty feature list and an
        // empty video-editor section.
        TestLicense.install("""{"features": [], "veSdk": {}}""")
        startKoin {
            androidContext(app)
            // With overrides allowed, the modules later in the list (flowBindings, playerDouble,
            // then any extra ones) replace same-typed, same-named definitions from the SDK modules
            // before them.
            allowOverride(true)
            modules(
                listOf(VeSdkKoinModule().module, VeUiSdkKoinModule().module, VeExportKoinModule().module,
                    VePlaybackSdkKoinModule().module, ArCloudKoinModule().module, FenriroEffectPlayerKoinModule().module,
                    flowBindings, playerDouble) + extra
            )
        }.koin.run {
            // Room for the editor's output where the session keeps its movies.
            ShadowStatFs.registerStats(get<StorageProviderFactory>().getStorageProvider(null).moviesDir.apply { mkdirs() }, 1_000_000, 1_000_000, 1_000_000)
        }
    }

    /**
     * Idles the main looper three times in a row, giving messages posted during one pass further
     * passes to run in.
     */
    fun idle() = repeat(3) { shadowOf(Looper.getMainLooper()).idle() }

    /** A gallery video of [durationMs] as the flow hands it to the editor screens. */
    fun video(durationMs: Long = 3000, name: String = "clip.mp4") = VideoRecordRange(
        durationMs = durationMs, speed = 1f, sourceUri = Uri.fromFile(File(app.filesDir, name).apply { writeBytes(ByteArray(16)) }),
        type = VideoSourceType.GALLERY, pipApplied = false, containsAudio = true
    )
}
