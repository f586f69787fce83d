/*
 * Sets up what the camera tests run in. CameraHostActivity hosts CameraFragment and logs each
 * callback it gets. CameraTestKoin starts Koin with the AR cloud module, a camera module and an
 * effect player module; the camera module joins the real camera view model, session helper, effect
 * handler and SDK manager to small local implementations for storage, audio, gallery, timers and
 * animations, all under the app's files folder. Recordings are small files whose duration is
 * registered with the shadow MediaExtractor, and idle and waitFor run the main looper so tests see
 * the results posted there. start must run before the activity is built.
 */
package com.fenriro.sdk.cameraui

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaFormat
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.util.Size
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.fenriro.android.sdk.camera.SdkManagerProvider
import com.fenriro.android.sdk.camera.SdkManagerProviderImpl
import com.fenriro.sdk.arcloud.data.source.ArEffectsRepositoryProvider
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.di.ArCloudKoinModule
import com.fenriro.sdk.cameraui.data.CameraAREffectHandler
import com.fenriro.sdk.cameraui.data.CameraConfig
import com.fenriro.sdk.cameraui.data.CameraExposureAnimationProvider
import com.fenriro.sdk.cameraui.data.CameraFacingManager
import com.fenriro.sdk.cameraui.data.CameraPreference
import com.fenriro.sdk.cameraui.data.CameraRecordingAnimationProvider
import com.fenriro.sdk.cameraui.data.CameraRecordingAnimationProvider.PhotoState
import com.fenriro.sdk.cameraui.data.CameraRecordingModesProvider
import com.fenriro.sdk.cameraui.data.CameraSessionHelper
import com.fenriro.sdk.cameraui.data.CameraTimerActionProvider
import com.fenriro.sdk.cameraui.data.CameraTimerAnimationProvider
import com.fenriro.sdk.cameraui.data.CameraTimerStateProvider
import com.fenriro.sdk.cameraui.data.CameraTimerUpdateProvider
import com.fenriro.sdk.cameraui.data.CheckableThumbsHolder
import com.fenriro.sdk.cameraui.data.EditorPipLayoutSettings
import com.fenriro.sdk.cameraui.data.InternalCameraSessionHelper
import com.fenriro.sdk.cameraui.data.PipLayoutProvider
import com.fenriro.sdk.cameraui.data.SlideshowVideoDurationProvider
import com.fenriro.sdk.cameraui.data.TimerEntry
import com.fenriro.sdk.cameraui.domain.CameraMuteMicConfig
import com.fenriro.sdk.cameraui.domain.HandsFreeTimelineDurationFormatter
import com.fenriro.sdk.cameraui.domain.HandsFreeTimerDurationFormatter
import com.fenriro.sdk.cameraui.domain.VideoTimeIntervalFormatter
import com.fenriro.sdk.cameraui.ui.CameraFragment
import com.fenriro.sdk.cameraui.ui.CameraVideoDetails
import com.fenriro.sdk.cameraui.ui.CameraViewModel
import com.fenriro.sdk.cameraui.ui.RecordMode
import com.fenriro.sdk.cameraui.ui.alert.CameraResetDialogProvider
import com.fenriro.sdk.cameraui.ui.alert.ResetDialogProvider
import com.fenriro.sdk.core.AREffectPlayerProvider
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.HardwareClass
import com.fenriro.sdk.core.HardwareClassProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.GLMediaResolutionProvider
import com.fenriro.sdk.core.SimpleEffectPlayerManager
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.effectplayer.adapter.FenriroEffectPlayerKoinModule
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsDispatcher
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsReceiver
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.CameraAudioTrackHolder
import com.fenriro.sdk.core.data.DefaultDurationFormatter
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.LastSessionProvider
import com.fenriro.sdk.core.data.MediaSessionStorageProvider
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.data.OnGalleryResultHandler
import com.fenriro.sdk.core.data.OrderProvider
import com.fenriro.sdk.core.data.SessionSerializer
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.data.TrackDataValidatorImpl
import com.fenriro.sdk.core.domain.ActionHandler
import com.fenriro.sdk.core.domain.ActionPerIntervalHandler
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.CoreSessionJsonSerializer.CameraRecordings
import com.fenriro.sdk.core.domain.DefaultActionDataProvider
import com.fenriro.sdk.core.domain.EffectPlayerActionDataManager
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.domain.ImageToVideoMaker
import com.fenriro.sdk.core.domain.MediaNavigationProcessor
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.domain.SerializableCameraRecording
import com.fenriro.sdk.core.domain.SerializableCameraTrackParams
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.effects.ArEffectInfo
import com.fenriro.sdk.core.ext.convertToJsonObject
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource
import com.fenriro.sdk.core.media.gallery.SimpleMediaDataProvider
import com.fenriro.sdk.core.pip.PictureInPictureProvider
import com.fenriro.sdk.core.gl.EglCore
import com.fenriro.sdk.core.ui.EmptyMediaContentProvider
import com.fenriro.sdk.core.ui.alert.EditorConfirmationDialogProvider
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.AnimatorCallback
import com.google.android.material.R as MaterialR
import kotlinx.coroutines.Dispatchers
import org.json.JSONArray
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.lang.reflect.Proxy

/**
 * Test code only. Hosts the camera screen the way the video-creation activity does, and starts Koin
 * with the core's AR cloud module and the camera bindings the SDK's flow module makes; devices,
 * players and pickers that belong to other parts are small doubles here.
 */
class CameraHostActivity : FragmentActivity(), CameraFragment.OnActionCallback, OnGalleryResultHandler {
    /**
     * Callback names in the order they arrive, some with an argument, so tests can assert the
     * sequence.
     */
    val calls = mutableListOf<String>()
    /**
     * Holds the list last passed to onCameraOpenEditor, and stays empty until that call.
     */
    var editorVideos: List<VideoDetails> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the Material theme is in place before any view inflates;
        // Material components refuse to inflate under a theme that is not a Material one.
        setTheme(MaterialR.style.Theme_MaterialComponents_NoActionBar)
        super.onCreate(savedInstanceState)
    }

    /** Opens the camera the way the flow opens it. */
    fun openCamera(fragment: CameraFragment = CameraFragment.newInstance(null, null)): CameraFragment {
        // commitNow adds the fragment synchronously. Idling afterwards runs the work its start-up
        // posts to the main looper, so the returned fragment already has its views.
        supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        CameraTestKoin.idle()
        return fragment
    }

    /**
     * Keeps the list for later checks as well as logging the call.
     */
    override fun onCameraOpenEditor(videoList: List<VideoDetails>, audioTrackData: TrackData?) {
        editorVideos = videoList
        calls += "editor"
    }
    /**
     * The other callbacks only log their name, plus the flag or mode where one is passed, as in
     * keepScreenOn=true.
     */
    override fun onCameraOverlayReady() { calls += "overlay" }
    override fun cameraKeepScreenOn(isKeepScreenOn: Boolean) { calls += "keepScreenOn=$isKeepScreenOn" }
    override fun onCameraOpening(isOpening: Boolean) { calls += "opening=$isOpening" }
    override fun onCameraOpenTrimmer(videoList: List<VideoDetails>, audioTrackData: TrackData?) { calls += "trimmer" }
    override fun onCameraOpenTextOnMask() { calls += "textOnMask" }
    override fun onCameraPermissionsRequest() { calls += "cameraPermissions" }
    override fun onGalleryPermissionsRequest() { calls += "galleryPermissions" }
    override fun handleGalleryResult(mode: OpenGalleryMode, uris: List<Uri>) { calls += "gallery=$mode" }
}

/** The record button: the capture animation ends at once, as the button would after it. */
class TestRecordButton : CameraRecordingAnimationProvider {
    /**
     * Created on the first call and reused, so every provideView call returns the same view.
     */
    private var view: View? = null
    private var onPhoto: () -> Unit = {}
    override fun provideView(context: Context) = view ?: View(context).also { view = it }
    /**
     * Callbacks for the start and end of a video recording are never stored or called.
     */
    override fun setOnStartRecordingAnimationCallback(callback: () -> Unit) = Unit
    override fun setOnEndRecordingAnimationCallback(callback: (Boolean) -> Unit) = Unit
    override fun setOnEndTakenPictureAnimationCallback(callback: () -> Unit) { onPhoto = callback }
    override fun setRecordingVideoState(state: CameraRecordingAnimationProvider.VideoState) = Unit
    /**
     * Only the Capture state fires the stored callback. Before a callback is set, onPhoto does
     * nothing.
     */
    override fun setRecordingPhotoState(state: PhotoState) { if (state == PhotoState.Capture) onPhoto() }
    override fun animateResumeRecording() = Unit
    override fun animatePauseRecording() = Unit
}

/** The session file the real serializer keeps, written with the core's JSON format. */
class TestSessionSerializer(private val file: File) : SessionSerializer, LastSessionProvider {
    /**
     * Held in memory only, so a saved maximum lasts as long as this serializer, which Koin keeps
     * as a single.
     */
    private var maxDuration: Long? = null
    /**
     * Effects and tracks are not stored, so reading them back gives nothing.
     */
    override fun deserializeCameraEffects(withTypes: Boolean) = emptyList<String>()
    override fun serializeCameraTrack(params: SerializableCameraTrackParams?) = Unit
    override fun deserializeCameraTrack(): SerializableCameraTrackParams? = null
    override fun getMaxCameraVideoDuration() = maxDuration
    override fun saveMaxCameraVideoDuration(max: Long) { maxDuration = max }
    override fun saveRecording(uri: Uri, effects: List<String>, pipApplied: Boolean, sourceType: VideoSourceType, containsAudio: Boolean, additionalAudioSourceUri: Uri) {
        // Reads the whole file as JSON and appends one recording under CameraRecordings.KEY,
        // starting a new array if that key is absent. It then writes everything back, so the file
        // keeps every saved recording in the order saved.
        val root = file.convertToJsonObject()
        // Only the last path segment of the uri is stored, so a recording is known by its file
        // name and not its folder.
        val recording = SerializableCameraRecording(uri.lastPathSegment!!, effects, pipApplied, sourceType, containsAudio, additionalAudioSourceUri)
        root.put(CameraRecordings.KEY, CameraRecordings.addCameraRecordingToJsonArray(root.optJSONArray(CameraRecordings.KEY) ?: JSONArray(), recording))
        file.writeText(root.toString())
    }
    /**
     * Deleting the file removes every recording at once, along with anything else kept in it.
     */
    override fun clearRecordings() { file.delete() }
    override fun removeRecording(uri: Uri) {
        val root = file.convertToJsonObject()
        // Recordings are removed by file name. If the array is absent, the object is written back
        // unchanged.
        root.optJSONArray(CameraRecordings.KEY)?.let { CameraRecordings.removeCameraRecordingFromJsonArray(it, uri.lastPathSegment!!) }
        file.writeText(root.toString())
    }
    override fun getSessionFile() = file
    override fun getLastTrimmerSession() = null
    override fun getLastEditorSession() = null
}

object CameraTestKoin {
    /**
     * Read fresh on each access because Robolectric gives each test its own application.
     */
    val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * The folder where clips are recorded; tests expect it to be empty after a reset.
     */
    val cameraDir: File get() = File(app.filesDir, "session/camera")
    /**
     * Each AudioPlayer call, logged as its method name followed by the first argument in
     * parentheses when there is one.
     */
    val played = mutableListOf<String>()
    /**
     * Names of AR effects the data manager reports as available; start empties it.
     */
    val effectsAvailable = mutableSetOf<String>()

    /** A video of [durationMs], by default in the camera folder as the recorder leaves it. */
    fun recording(name: String, durationMs: Long, dir: File = cameraDir): File {
        // The file holds 16 zero bytes. It looks like a video only because of the track registered
        // below.
        val file = File(dir.apply { mkdirs() }, name).apply { writeBytes(ByteArray(16)) }
        // KEY_DURATION is in microseconds, so 4 000 ms is stored as 4 000 000.
        val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 720, 1280)
            .apply { setLong(MediaFormat.KEY_DURATION, durationMs * 1000) }
        // The same track is registered under two data sources, by file uri through the context and
        // by plain path, so an extractor opened either way finds it.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(app, Uri.fromFile(file), null), format, ByteArray(0))
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.path), format, ByteArray(0))
        return file
    }

    /**
     * Runs every task now due on the main looper. Tasks scheduled for later stay queued.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Waits for work other threads post to the main thread. */
    fun waitFor(check: () -> Boolean) {
        // Up to 300 tries with a 10 ms sleep between them, so it waits at least about 3 s before
        // it fails. The check runs right after each idle, so it sees what the looper has just run.
        repeat(300) {
            idle()
            if (check()) return
            Thread.sleep(10)
        }
        error("timed out")
    }

    /**
     * The timer action is built from the bound CameraTimerStateProvider through the timerAction
     * factory, so a test can swap in another action provider, as the sheets test does with the
     * hands-free one.
     */
    fun start(
        config: CameraConfig = CameraConfig(),
        timerAction: (CameraTimerStateProvider) -> CameraTimerActionProvider = { CameraTimerActionProvider(it) },
        modes: Set<RecordMode> = setOf(RecordMode.Video, RecordMode.Photo),
        faceAr: Boolean = false
    ) = startKoin {
        // These lists live in an object that outlasts each test, so start empties them to keep
        // tests apart.
        played.clear()
        effectsAvailable.clear()
        // Gives the camera folder 1 000 000 blocks in total, free and available, so any free-space
        // check on it passes.
        ShadowStatFs.registerStats(cameraDir.apply { mkdirs() }, 1_000_000, 1_000_000, 1_000_000)
        androidContext(app)
        modules(ArCloudKoinModule().module, cameraModule(config, timerAction, modes))
        // With a licence for face AR the core's effect player module gives the effect player.
        modules(if (faceAr) FenriroEffectPlayerKoinModule().module else module {
            single<AREffectPlayerProvider> { SimpleEffectPlayerManager(get(), get(), get()) }
        })
    }.koin

    private fun cameraModule(
        config: CameraConfig,
        timerAction: (CameraTimerStateProvider) -> CameraTimerActionProvider,
        modes: Set<RecordMode>
    ) = module {
        // One serializer instance is bound as itself and also passed straight to the audio track
        // holder and the session helper, so they all read and write session/session.txt.
        val serializer = TestSessionSerializer(File(app.filesDir, "session/session.txt"))
        // Every folder sits under filesDir/session. cameraDir is a getter, so it always matches
        // CameraTestKoin.cameraDir.
        val storage = object : MediaSessionStorageProvider {
            override val sessionDirName = "session"
            override val sessionDir = File(app.filesDir, "session")
            override val rootStorageDir = app.filesDir
            override val cameraDir get() = CameraTestKoin.cameraDir
            override val audioDir = File(sessionDir, "audio")
            override val moviesDir = File(sessionDir, "movies")
            override val slideshowDir = File(sessionDir, "slideshow")
        }
        single { config }
        single { CameraPreference(get()) }
        single { CameraFacingManager(get(), get()) }
        // A fixed medium class, which GLMediaResolutionProvider takes as its hardware class, so
        // the sizes do not depend on a GPU.
        single<HardwareClassProvider> { object : HardwareClassProvider { override fun provideHardwareClass() = HardwareClass.PERF_C3_MEDIUM } }
        single<MediaResolutionProvider> { GLMediaResolutionProvider(get()) }
        // A portrait 9:16 ratio, an aspect of 0.5625.
        single<AspectRatioProvider> { AspectRatioProvider { AspectRatio(9.0 / 16) } }
        single<MediaSizeResolver> {
            object : MediaSizeResolver {
                override fun resolveResolution(resolution: VideoResolution.Exact) = resolution
                /**
                 * Height is width divided by the aspect, so 720 at 9/16 gives 720 / 0.5625 = 1280.
                 */
                override fun resolveSize(resolution: Int, aspectRatio: AspectRatio) = Size(resolution, (resolution / aspectRatio.aspect).toInt())
                override fun resolveSize(resolution: VideoResolution.Exact, aspectRatio: AspectRatio) = resolveSize(resolution.size, aspectRatio)
            }
        }
        single<SdkManagerProvider> {
            SdkManagerProviderImpl(app, get(), object : PictureInPictureProvider {
                // Any request for a picture-in-picture video source raises an error here.
                override fun providePictureInPictureVideoSource(context: Context, egl: EglCore) = error("no picture-in-picture video here")
            })
        }
        single<EffectPlayerActionDataManager> {
            object : EffectPlayerActionDataManager {
                override fun createProvider(effectInfo: ArEffectInfo) = DefaultActionDataProvider(effectInfo)
                /**
                 * An effect counts as available only if its name is in effectsAvailable, so a test
                 * enables one by adding its name.
                 */
                override fun isEffectAvailable(effect: ArEffect) = effect.name in effectsAvailable
                override fun release() = Unit
            }
        }
        single {
            // Dispatchers.Unconfined runs the handler's coroutines on the calling thread. Both
            // order providers return empty lists, and analytics events are dropped.
            CameraAREffectHandler(
                app, get(), config.fenriroMasksAssetsPath, get<ArEffectsRepositoryProvider>().provide(),
                Dispatchers.Unconfined, OrderProvider { emptyList() }, OrderProvider { emptyList() }, get(),
                ExternalSdkAnalyticsDispatcher(object : ExternalSdkAnalyticsReceiver { override fun onSdkEventReceived(data: String) = Unit })
            )
        }
        single { serializer }
        single<AudioTrackHolder> { CameraAudioTrackHolder(serializer) }
        single<DraftManager> {
            // A JDK proxy that answers only getStorageProvider. Any other DraftManager call throws
            // with the method's name, so a test fails at once if the camera uses more of it.
            Proxy.newProxyInstance(javaClass.classLoader, arrayOf(DraftManager::class.java)) { _, method, _ ->
                if (method.name == "getStorageProvider") storage else error(method.name)
            } as DraftManager
        }
        single<CameraSessionHelper> {
            InternalCameraSessionHelper(get(), com.fenriro.sdk.core.media.MediaFileNameHelper(), serializer, get(), get(), get(), serializer, app, DurationExtractor(), get())
        }
        single<AudioPlayer> {
            // Logs each call into played and returns false for boolean methods and null for the
            // rest. A proxy returning null from a method with another primitive return type
            // throws, so only methods returning objects, nothing or Boolean can be called.
            Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AudioPlayer::class.java)) { _, method, args ->
                played += method.name + (args?.firstOrNull()?.let { "($it)" } ?: "")
                if (method.returnType == Boolean::class.javaPrimitiveType) false else null
            } as AudioPlayer
        }
        single<ImageToVideoMaker> {
            object : ImageToVideoMaker {
                /**
                 * Turns each photo into a 3 000 ms clip named photo.mp4 in the camera folder, so a
                 * later photo writes over the same file. createFromUri always gives null.
                 */
                override suspend fun createFromBitmap(picture: Bitmap): VideoDetails =
                    CameraVideoDetails(3000, 1f, Uri.fromFile(recording("photo.mp4", 3000)), pipApplied = false,
                        additionalAudioSourceUri = Uri.EMPTY, containsAudio = true)
                override suspend fun createFromUri(picture: Uri): VideoDetails? = null
                override fun cancelCreateVideo() = Unit
            }
        }
        single<ImageLoader> {
            Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ImageLoader::class.java)) { _, _, _ -> null } as ImageLoader
        }
        single<CameraTimerStateProvider> {
            object : CameraTimerStateProvider {
                /**
                 * Two timer choices, off and 3 000 ms, in this order; the sheets test relies on
                 * the 3 s entry being second.
                 */
                override val timerStates = listOf(TimerEntry(0), TimerEntry(3_000))
            }
        }
        // Built by the factory passed to start, from the timer states bound above.
        single { timerAction(get()) }
        single<TrackDataValidator> { TrackDataValidatorImpl(DurationExtractor(false)) }
        single<SimpleMediaDataProvider> {
            object : SimpleMediaDataProvider {
                override fun loadSimpleGalleryResources() = emptyList<SimpleGalleryResource>()
                override fun convertToSimpleGalleryResource(uri: Uri): SimpleGalleryResource = error("no gallery")
            }
        }
        single { CheckableThumbsHolder(get(), Dispatchers.Unconfined) }
        single<PipLayoutProvider> {
            object : PipLayoutProvider {
                override fun provide(insetsOffset: Int, screenSize: Size) =
                    listOf(EditorPipLayoutSettings.Floating(app, screenSize, topOffsetPx = 48f + insetsOffset), EditorPipLayoutSettings.TopBottom())
            }
        }
        single<ResetDialogProvider> { CameraResetDialogProvider(app) }
        single<CameraRecordingModesProvider> {
            // availableModes is a var, so the modes given to start can be changed during a test.
            object : CameraRecordingModesProvider { override var availableModes = modes }
        }
        single<MediaNavigationProcessor> {
            // Reports every media list as handled without opening anything.
            object : MediaNavigationProcessor { override fun process(activity: android.app.Activity, mediaList: List<Uri>) = true }
        }
        single<ActionHandler> { ActionPerIntervalHandler() }
        single<CameraRecordingAnimationProvider> { TestRecordButton() }
        single<CameraTimerAnimationProvider> {
            object : CameraTimerAnimationProvider {
                /**
                 * The timer animation never runs: isInProgress stays false, and each provideView
                 * call returns a new blank view.
                 */
                override val isInProgress = false
                override fun animate(timerEntry: TimerEntry) = Unit
                override fun pause() = Unit
                override fun cancel() = Unit
                override fun setCallback(callback: AnimatorCallback?) = Unit
                override fun provideView(context: Context) = View(context)
            }
        }
        single<CameraTimerUpdateProvider> {
            object : CameraTimerUpdateProvider {
                /**
                 * The timer update hooks do nothing.
                 */
                override fun start() = Unit
                override fun update() = Unit
                override fun finish() = Unit
            }
        }
        single<CameraExposureAnimationProvider> {
            object : CameraExposureAnimationProvider {
                private var view: View? = null
                override fun animateStartExposure() = Unit
                override fun animateCancelExposure() = Unit
                /**
                 * Created once, so repeated provideView calls return the same ImageView.
                 */
                override fun provideView(context: Context) = view ?: ImageView(context).also { view = it }
            }
        }
        // Koin finds each formatter only by its exact qualifier name, so a name that differs from
        // the one requested cannot be resolved.
        single<DurationFormatter>(named("cameraTimelineDurationFormatter")) { DefaultDurationFormatter() }
        single<DurationFormatter>(named("galleryDurationFormatter")) { DefaultDurationFormatter() }
        single<DurationFormatter>(named("videoTimeIntervalFormatter")) { VideoTimeIntervalFormatter(app) }
        single<DurationFormatter>(named("handsFreeTimelineDurationFormatter")) { HandsFreeTimelineDurationFormatter(app) }
        single<DurationFormatter>(named("handsFreeTimerDurationFormatter")) { HandsFreeTimerDurationFormatter(app) }
        // The first two arguments come from the parameters given when the view model is requested;
        // the rest come from the bindings above or are built inline. Inline ones include a
        // slideshow duration of 2 000 ms, a gallery validator that accepts every uri, and the
        // config given to start.
        viewModel { params ->
            CameraViewModel(
                params.get(), params.get(), get(), get(), get(), { null }, config, EditorConfirmationDialogProvider(), get(),
                get(), object : SlideshowVideoDurationProvider { override fun getSlideshowVideoDuration() = 2_000L }, get(), EmptyTrackProvider, get(), get(), get(), get(), get(),
                false, get(), object : MediaDataGalleryValidator {
                    override fun getValidationResult(uri: Uri) = MediaValidationResultType.VALID_FILE
                }, app, get(), EmptyMediaContentProvider(), 1, get(),
                CameraMuteMicConfig(), get(), DurationExtractor(), DurationExtractor(false), get(), get(), get()
            )
        }
    }

    /** No track picker is installed: asking for a track gives nothing. */
    private object EmptyTrackProvider : ContentFeatureProvider<TrackData, androidx.fragment.app.Fragment> {
        /**
         * requestContent always answers with RequestUi holding an empty Intent, and handleResult
         * never calls its block.
         */
        override fun requestContent(context: Context, extras: Bundle): ContentFeatureProvider.Result<TrackData> =
            ContentFeatureProvider.Result.RequestUi(android.content.Intent())
        override fun handleResult(hostComponent: java.lang.ref.WeakReference<androidx.fragment.app.Fragment>, intent: android.content.Intent, block: (TrackData) -> Unit) = Unit
    }
}
