package com.fenriro.android.sdk.ve.timeline

import android.app.Application
import android.content.Context
import android.content.Intent
import android.media.AudioRecord
import android.media.MediaFormat
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.fenriro.android.sdk.ve.timeline.actions.ActionsProvider
import com.fenriro.android.sdk.ve.timeline.blur.BlurEffectEditorViewModel
import com.fenriro.android.sdk.ve.timeline.blur.data.BlurEffectTimelineEditorAction
import com.fenriro.android.sdk.ve.timeline.config.ObjectEditorConfig
import com.fenriro.android.sdk.ve.timeline.music.MusicEditorViewModel
import com.fenriro.android.sdk.ve.timeline.music.data.MusicEffectTimelineEditorAction
import com.fenriro.android.sdk.ve.timeline.musiceditor.EqualizerEffectsHandler
import com.fenriro.android.sdk.ve.timeline.musiceditor.MusicEditorConfig
import com.fenriro.android.sdk.ve.timeline.musicplayer.EditMusicPlayer
import com.fenriro.android.sdk.ve.timeline.`object`.ObjectEffectEditorViewModel
import com.fenriro.sdk.arcloud.di.ArCloudKoinModule
import com.fenriro.sdk.core.data.AnimationProvider
import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.DefaultDurationFormatter
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.MediaSessionStorageProvider
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.domain.SoundRawData
import com.fenriro.sdk.core.ui.AnimatorCallback
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.effectplayer.adapter.FenriroEffectPlayerKoinModule
import com.fenriro.sdk.export.di.VeExportKoinModule
import com.fenriro.sdk.playback.di.VePlaybackSdkKoinModule
import com.fenriro.sdk.ve.di.VeSdkKoinModule
import com.fenriro.sdk.veui.data.captions.CaptionResultsParser
import com.fenriro.sdk.veui.data.captions.CaptionsLoader
import com.fenriro.sdk.veui.data.captions.CaptionsProcess
import com.fenriro.sdk.veui.data.captions.CaptionsProcessor
import com.fenriro.sdk.veui.di.VeUiSdkKoinModule
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.ui.OnObjectEffectEditorActionHandler
import com.google.android.material.R as MaterialR
import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.lang.reflect.Proxy
import kotlin.reflect.KClass

/**
 * Test code only. Hosts the timeline editors in a container the way the video-creation activity
 * does (its replaceFragment into one container, added to the back stack), and starts Koin with the
 * SDK's modules plus what the flow's module binds for the editors, built as the flow's definitions
 * build them. Parts of other parts that the flow would bind (pickers, draft store, extractor) are
 * small doubles here.
 */
class TimelineHostActivity : AppCompatActivity(), OnObjectEffectEditorActionHandler {
    val added = mutableListOf<KClass<out ObjectEffect>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(MaterialR.style.Theme_MaterialComponents_NoActionBar)
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = CONTAINER })
    }

    /** Opens [fragment] as the flow opens the editors. */
    fun <T : Fragment> open(fragment: T, tag: String): T {
        supportFragmentManager.beginTransaction().replace(CONTAINER, fragment, tag).addToBackStack(tag).commit()
        TimelineTestKoin.idle()
        return fragment
    }

    override fun handleAddObjectEffect(objectEffectClass: KClass<out ObjectEffect>, creationParams: ObjectEffect?) {
        added += objectEffectClass
    }

    override fun handleOpenObjectEffectEditor(hostFragment: Fragment, containerViewTag: String) = Unit

    companion object {
        const val CONTAINER = 0x7f0b1301
    }
}

/**
 * The microphone: Robolectric's answers, but a minimum buffer a whole number of stereo frames
 * long, as a device gives it.
 */
@Implements(AudioRecord::class)
class StereoMicrophone : ShadowAudioRecord() {
    companion object {
        @JvmStatic
        @Implementation
        protected fun native_get_min_buff_size(sampleRate: Int, channelCount: Int, audioFormat: Int): Int =
            sampleRate / 4 * channelCount * 2
    }
}

object TimelineTestKoin {
    val app: Application get() = RuntimeEnvironment.getApplication()
    val sessionDir: File get() = File(app.filesDir, "session")

    /** The track the music picker hands back. */
    var pickedTrack: TrackData? = null

    /** Runs what is due on the main thread, a frame included. */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))

    /** Waits for work other threads post to the main thread. */
    fun waitFor(check: () -> Boolean) {
        repeat(300) {
            idle()
            if (check()) return
            Thread.sleep(10)
        }
        error("timed out")
    }

    /** A media file of [durationMs] the extractor reads, under the session folder. */
    fun media(name: String, durationMs: Long, mime: String = MediaFormat.MIMETYPE_AUDIO_AAC): File =
        decodes(File(sessionDir.apply { mkdirs() }, name).apply { writeBytes(ByteArray(16)) }, durationMs, mime)

    /** The media extractor reads [file] as [durationMs] long: the decoder's answer for it. */
    fun decodes(file: File, durationMs: Long, mime: String = MediaFormat.MIMETYPE_AUDIO_AAC): File {
        val format = if (mime.startsWith("video")) MediaFormat.createVideoFormat(mime, 720, 1280)
        else MediaFormat.createAudioFormat(mime, 44_100, 1)
        format.setLong(MediaFormat.KEY_DURATION, durationMs * 1000)
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(app, Uri.fromFile(file), null), format, ByteArray(0))
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.path), format, ByteArray(0))
        return file
    }

    internal fun start(captionsLoader: CaptionsLoader? = null): Koin = startKoin {
        // The folder the ffmpeg tool ships in; none is there, so running it fails as on a device without it.
        app.applicationInfo.nativeLibraryDir = File(app.filesDir, "lib").path
        androidContext(app)
        allowOverride(true)
        modules(
            VeSdkKoinModule().module, VeUiSdkKoinModule().module, VeExportKoinModule().module,
            VePlaybackSdkKoinModule().module, ArCloudKoinModule().module, FenriroEffectPlayerKoinModule().module,
            flowModule(captionsLoader)
        )
    }.koin

    private fun flowModule(captionsLoader: CaptionsLoader?) = module {
        val storage = object : MediaSessionStorageProvider {
            override val sessionDirName = "session"
            override val sessionDir get() = TimelineTestKoin.sessionDir
            override val rootStorageDir get() = app.filesDir
            override val cameraDir get() = File(sessionDir, "camera")
            override val audioDir get() = File(sessionDir, "audio")
            override val moviesDir get() = File(sessionDir, "movies")
            override val slideshowDir get() = File(sessionDir, "slideshow")
        }
        val draft = Draft(sameDayIndex = 0, creationTimestampMs = 0, dir = sessionDir)
        single<DraftManager> {
            Proxy.newProxyInstance(javaClass.classLoader, arrayOf(DraftManager::class.java)) { _, method, _ ->
                when (method.name) {
                    "getStorageProvider" -> storage
                    "getCurrent" -> MutableStateFlow(draft)
                    else -> error(method.name)
                }
            } as DraftManager
        }
        single<AudioTrackHolder> {
            object : AudioTrackHolder {
                override val audioTrackData = androidx.lifecycle.MutableLiveData<TrackData?>(null)
                override var audioTrack: TrackData? = null
            }
        }
        // The flow's extractor decodes the file; here the file's length and a small wave stand in.
        single<MusicDataExtractor> {
            object : MusicDataExtractor {
                override suspend fun extractRawData(uri: Uri, reduce: Boolean) = SoundRawData(44_100, 1, List(64) { (it * 100).toShort() })
                override fun extractDurationMs(uri: Uri) = com.fenriro.sdk.core.media.DurationExtractor(false).extractDurationMilliSec(app, uri)
            }
        }
        single<ContentFeatureProvider<TrackData, Fragment>>(named("musicTrackProvider")) {
            object : ContentFeatureProvider<TrackData, Fragment> {
                override fun requestContent(context: Context, extras: Bundle) =
                    ContentFeatureProvider.Result.Content(pickedTrack!!)
                override fun handleResult(hostComponent: java.lang.ref.WeakReference<Fragment>, intent: Intent, block: (TrackData) -> Unit) = Unit
            }
        }
        single<DurationFormatter>(named("timelineDurationFormatter")) { DefaultDurationFormatter() }
        single<DurationFormatter>(named("musicTrimmerDurationFormatter")) { DefaultDurationFormatter() }
        single<TimelineViewProvider>(named("musicEffectTimelineViewProvider")) { EffectViews }
        single<TimelineViewProvider>(named("objectEffectTimelineViewProvider")) { EffectViews }
        factory<AnimationProvider>(named("voiceRecordTimerAnimationProvider")) { Countdown() }
        single { CaptionsProcess(get(), CaptionsProcessor(get(), get(), captionsLoader ?: get(), CaptionResultsParser())) }
        viewModel {
            MusicEditorViewModel(
                context = get(), videoPlayerProvider = get(), maskRenderFactory = get(), effectRepository = get(),
                mediaSizeResolver = get(), mediaResolutionProvider = get(), vibrationManager = get(),
                timelineDurationFormatter = get(named("timelineDurationFormatter")), sessionHelper = get(),
                playerScaleType = get(named("editorVideoScaleType")), aspectRatioProvider = get(), thumbAspectProvider = get(),
                musicEditorConfig = MusicEditorConfig(), editMusicPlayer = EditMusicPlayer(get()),
                trimmerDurationFormatter = get(named("musicTrimmerDurationFormatter")),
                actionsProvider = ActionsProvider {
                    listOf(
                        MusicEffectTimelineEditorAction.AddTrack(), MusicEffectTimelineEditorAction.AddVoiceRecording(),
                        MusicEffectTimelineEditorAction.Edit(), MusicEffectTimelineEditorAction.Effects(),
                        MusicEffectTimelineEditorAction.Delete(), MusicEffectTimelineEditorAction.Volume()
                    )
                },
                trackDataValidator = get(), musicTrackProvider = get(named("musicTrackProvider")), musicDataExtractor = get(),
                voiceRecorder = get(), draftManager = get(), equalizer = get(),
                equalizerEffectsHandler = EqualizerEffectsHandler(get(), VideoEffectsHelper.takeAvailableEqualizerEffects(get()), 0),
                confirmationDialogProvider = get(), audioTrackHolder = get(), thumbCollectorsCache = get(),
                pipVolumeParamsProvider = get()
            )
        }
        viewModel {
            BlurEffectEditorViewModel(
                context = get(), videoPlayerProvider = get(), maskRenderFactory = get(), effectsRepository = get(),
                mediaSizeResolver = get(), vibrationManager = get(), timelineDurationFormatter = get(named("timelineDurationFormatter")),
                sessionHelper = get(), mediaResolutionProvider = get(), playerScaleType = get(named("editorVideoScaleType")),
                aspectRatioProvider = get(), thumbAspectProvider = get(), objectEditorConfig = ObjectEditorConfig(),
                confirmationDialogProvider = get(),
                actionsProvider = ActionsProvider {
                    listOf(BlurEffectTimelineEditorAction.AddCircle(), BlurEffectTimelineEditorAction.AddSquare(), BlurEffectTimelineEditorAction.Delete())
                },
                thumbCollectorsCache = get()
            )
        }
        viewModel {
            ObjectEffectEditorViewModel(
                context = get(), videoPlayerProvider = get(), maskRenderFactory = get(), effectsRepository = get(),
                sessionHelper = get(), mediaSizeResolver = get(), vibrationManager = get(),
                timelineDurationFormatter = get(named("timelineDurationFormatter")), mediaResolutionProvider = get(),
                playerScaleType = get(named("editorVideoScaleType")), aspectRatioProvider = get(), thumbAspectProvider = get(),
                thumbCollectorsCache = get(), objectEditorConfig = ObjectEditorConfig(), confirmationDialogProvider = get(),
                stickerLoader = get(), typefaceProvider = get(), colorProvider = get(), captionsProcess = get(),
                connectionManager = get()
            )
        }
    }

    /** One plain view per effect on the timeline lines. */
    private object EffectViews : TimelineViewProvider {
        override fun provideView(context: Context, info: TimedEffect, timeMsPerPixel: Double): View =
            View(context).apply { background = android.graphics.drawable.ColorDrawable(android.graphics.Color.GRAY) }
        override fun updateViewIfNeeded(targetView: View, old: TimedEffect, new: TimedEffect, timeMsPerPixel: Double) = Unit
        override fun provideBackgroundOutlineResource(view: View) = R.drawable.bg_timeline_music
        override fun provideBackgroundColor(context: Context, timedEffect: TimedEffect, alpha: Int) = 0
    }

    /** The voice-over countdown: it ends as soon as it starts. */
    private class Countdown : AnimationProvider {
        private var callback: AnimatorCallback? = null
        private val animator = android.animation.ValueAnimator()
        override fun animate() {
            callback?.onAnimationStart(animator)
            callback?.onAnimationEnd(animator)
        }
        override fun pause() = Unit
        override fun cancel() = Unit
        override fun setCallback(callback: AnimatorCallback) {
            this.callback = callback
        }
        override fun provideView(context: Context): View = View(context)
    }
}
