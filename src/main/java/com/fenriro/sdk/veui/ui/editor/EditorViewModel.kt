/*
 * Drives the video editor screen by keeping three pieces of state in step: the player obtained in
 * onOpen or onReOpen, the effects repository, and the objectsEffectsData set of on-screen objects.
 * UI calls such as startApplyingEffect, the put methods and updateObjectEffectCoordinates change
 * the repository and the set. Callbacks registered on the repository then pass each change to the
 * prepared player and post an AppliedEffectsState for the toolbar. A separate AutoCut music path
 * keeps a working copy of the chosen track, plays it through its own audio player and commits it
 * to the repository only when saved. Serialization writes the repository and object set to the
 * session file. onNext uses that file to choose between updating a draft, saving one, or going
 * straight to export. releaseResources must run before the player is reused, because it removes
 * the repository callbacks and hands the player back to its provider.
 */
package com.fenriro.sdk.veui.ui.editor

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.ParcelUuid
import android.util.Log
import android.util.Size
import android.view.SurfaceHolder
import androidx.annotation.MainThread
import androidx.core.content.ContextCompat
import androidx.core.net.toFile
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import com.fenriro.sdk.core.ext.sortWithOrder
import androidx.lifecycle.Observer
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.data.TrackType
import com.fenriro.sdk.core.data.isCurrentDraftInEdit
import com.fenriro.sdk.core.domain.AlertType
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.DraftAlertType
import com.fenriro.sdk.core.domain.DraftConfig
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.domain.ProvideTrackContract
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.effects.EffectProvider
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.effects.SpeedEffectDrawable
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.media.asSystemAudioVolume
import com.fenriro.sdk.core.media.asUserAudioVolume
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.PopUpDialogProvider
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.core.ui.ext.isEmpty
import com.fenriro.sdk.effects.ve.VideoEffectProvider
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.effects.ve.blur.MaskReloader
import com.fenriro.sdk.effects.ve.mask.MaskDrawable
import com.fenriro.sdk.export.data.ExportTaskParams
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.data.autocut.AutoCutMusicHelper
import com.fenriro.sdk.ve.data.autocut.AutoCutTrack
import com.fenriro.sdk.ve.data.autocut.DownloadState
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.calculateDuration
import com.fenriro.sdk.ve.domain.isPipApplied
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.TypedTimedEffect
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.ext.setCoordinates
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.fenriro.sdk.ve.thumbs.ThumbCollectorHandler
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.ve.thumbs.ThumbRequestParams
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageHandler
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.ExportParamsHolder
import com.fenriro.sdk.veui.data.ObjectEffectEditorFeatureProvider
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.SessionJsonSerializerHelper
import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.data.StickerLoadingException
import com.fenriro.sdk.veui.data.captions.CaptionProcessingValidationType
import com.fenriro.sdk.veui.data.captions.CaptionsProcess
import com.fenriro.sdk.veui.data.stickers.StickerKeyProvider
import com.fenriro.sdk.veui.domain.ActionEffectsHelper
import com.fenriro.sdk.veui.domain.AdvancedAudioVolumeParamsProvider
import com.fenriro.sdk.veui.domain.ColorGenerator
import com.fenriro.sdk.veui.domain.EDITOR_EFFECT_TYPE_ID_AUTO_CUT_MUSIC
import com.fenriro.sdk.veui.domain.EDITOR_EFFECT_TYPE_ID_COLOR
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.InteractionOnVideoType
import com.fenriro.sdk.veui.domain.InteractionParams
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.SerializableAutoCutEffectsParams
import com.fenriro.sdk.veui.domain.SerializableColorParams
import com.fenriro.sdk.veui.domain.SerializableEffectParams
import com.fenriro.sdk.veui.domain.SerializableMusicEffectParams
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams
import com.fenriro.sdk.veui.domain.StickerEffectCreationParams
import com.fenriro.sdk.veui.domain.ThumbAspect
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.domain.TimeLineEntryPosition
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.veui.domain.effects.toMusicEffect
import com.fenriro.sdk.veui.domain.getCenterEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoTypeface
import com.fenriro.sdk.veui.ext.createBlurMaskBitmap
import com.fenriro.sdk.veui.ext.deepCopy
import com.fenriro.sdk.veui.ext.drawBlurMask
import com.fenriro.sdk.veui.ext.findEffectByUuid
import com.fenriro.sdk.veui.ext.replace
import com.fenriro.sdk.veui.session.EditorSessionProvider
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import com.fenriro.sdk.veui.ui.EffectsData
import com.fenriro.sdk.veui.ui.PlayState
import com.fenriro.sdk.veui.ui.TextOnVideoTypefaceProvider
import com.fenriro.sdk.veui.ui.autocut.AutoCutDownloadState
import com.fenriro.sdk.veui.ui.autocut.AutoCutTrackWithState
import com.fenriro.sdk.veui.ui.widget.ThumbnailsView
import java.io.File
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Stack
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.reflect.full.memberProperties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ViewModel behind the editor screen: player setup, thumbnails, effects state with undo, music and
 * captions, and the next-step draft/export flow. It also takes video thumbnail messages as a
 * VideoThumbsMessageConsumer.
 */
internal class EditorViewModel(
    internal val context: Context,
    internal val arEffectHandler: EditorAREffectHandler,
    internal val sessionHelper: EditorSessionHelper,
    internal val stickerLoader: StickerLoader,
    private val maskRenderFactory: IMaskRendererFactory,
    val editorConfig: EditorConfig,
    internal val editorEffects: EditorEffects,
    val stickerKeyProvider: StickerKeyProvider,
    internal val typefaceProvider: TextOnVideoTypefaceProvider,
    private val mediaSizeResolver: MediaSizeResolver,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val videoPlayerProvider: VideoPlayerProvider,
    val objectEffectEditorFeatureProvider: ObjectEffectEditorFeatureProvider,
    internal val effectsRepository: EffectsRepository,
    private val exportParamsHolder: ExportParamsHolder,
    internal val draftManager: DraftManager,
    val confirmationDialogProvider: ConfirmationDialogProvider,
    private val colorGenerator: ColorGenerator,
    private val draftConfig: DraftConfig,
    private val playerScaleType: PlayerScaleType,
    internal val sessionProvider: EditorSessionProvider,
    private val aspectRatioProvider: AspectRatioProvider,
    private val thumbCollectorsCache: ThumbCollectorsCache,
    private val thumbAspectProvider: ThumbAspectProvider,
    val backDialogProvider: PopUpDialogProvider,
    internal val captionsProcess: CaptionsProcess,
    internal val autoCutMusicHelper: AutoCutMusicHelper,
    private val autoCutConfigured: Boolean,
    private val advancedAudioVolumeParamsProvider: AdvancedAudioVolumeParamsProvider,
    internal val musicDataExtractor: MusicDataExtractor,
    private val audioPlayer: AudioPlayer,
    private val durationFormatter: DurationFormatter,
    private val musicTrackProvider: ContentFeatureProvider<TrackData, Fragment>,
    private val trackDataValidator: TrackDataValidator
) : EditorBaseViewModel(), VideoThumbsMessageConsumer {

    // Timer started when a mask begins loading while an effect is held down. It shows the
    // EffectActivation waiting state unless the activation finishes first and cancels it.
    private var effectWaitActivationJob: Job? = null
    // Path of the most recently started mask activation. Playback resumes only when a finished
    // activation matches this path, so an earlier mask that finishes late does not restart the
    // video.
    private var lastActivatedMaskEffect: String? = null
    // Null until onOpen or onReOpen and set back to null in releaseResources. Every use goes
    // through a safe call, so player calls made outside that window do nothing.
    internal var videoPlayer: VideoPlayer? = null

    // Computed once at construction: the config must allow visual effects and at least one visual
    // effect must be configured.
    internal val supportsVisualEffects: Boolean = editorConfig.editorSupportsVisualEffects
            && editorEffects.visual.isNotEmpty()
    // Follows the same rule as visual support: the config flag and a non-empty list of time
    // effects are both needed.
    internal val supportsTimeEffects: Boolean = editorConfig.editorSupportsTimeEffects
            && editorEffects.time.isNotEmpty()
    // Mask effects also need the renderer factory to report mask rendering support, on top of the
    // config flag.
    internal val supportsMaskEffects: Boolean = editorConfig.editorSupportsMaskEffects
            && maskRenderFactory.supportsMaskRendering()

    // Filled by requestRecommendedSoundsVolume when the volume tab opens and read back by
    // restoreRecommendedSoundsVolume.
    private val _recommendedSoundsVolume: MutableLiveData<AdvancedAudioVolumeParams> =
        MutableLiveData()

    val recommendedSoundsVolume: LiveData<AdvancedAudioVolumeParams>
        get() = _recommendedSoundsVolume

    // Ranges from the last onOpen. advancedAudioVolumeParamsProvider reads them to work out the
    // original volume values.
    private var currentVideoRecordRanges: List<VideoRecordRange> = emptyList()

    // Started lazily on first access and run on the IO dispatcher. Every later await in
    // loadEffectsBody gets the same result, so the visual list is built at most once per view
    // model.
    internal val visualEffectsAsync by lazy {
        viewModelScope.async(CoroutineDispatcherProvider.IO) {
            if (supportsVisualEffects) {
                loadVisualEffects()
            } else {
                emptyList()
            }
        }
    }
    // Built lazily on IO in the same way as visualEffectsAsync. Because the Deferred is cached,
    // reopening the time tab reuses the first list.
    internal val timeEffectsAsync by lazy {
        viewModelScope.async(CoroutineDispatcherProvider.IO) {
            if (supportsTimeEffects) {
                buildTimeEffects()
            } else {
                emptyList()
            }
        }
    }

    // Playback position of the recommended sound, in milliseconds. The position listener
    // registered in init writes it.
    private val _trackCurrentPosition = MutableLiveData(0L)

    val trackCurrentPosition: LiveData<Long>
        get() = _trackCurrentPosition

    // Taken directly from the AR handler, so errors raised there reach observers of this view
    // model without being copied.
    val effectErrorData: LiveData<Event<Exception>> =
        arEffectHandler.effectErrorData

    // serializeAllEffects returns at once while this is false. onStart sets it back to true.
    internal var effectsSerializationEnabled: Boolean = true
    // While set, posts of AppliedEffectsState are skipped, and serializeAllEffects keeps the
    // previously serialized object effects. It is atomic because it is read from IO coroutines as
    // well as the main thread.
    internal val isEffectRestorationInProgress = AtomicBoolean(false)

    // Flags for every effect category shown in the toolbar. It is posted from many places, each
    // built from the current repository state.
    val appliedEffectsStateData = MutableLiveData<AppliedEffectsState>()

    // State of the AutoCut track list together with a scroll event. The collector launched in init
    // feeds it.
    internal val _autoCutMusicState = MutableLiveData<AutoCutMusicStateWithScroll>()

    val autoCutMusicState: LiveData<AutoCutMusicStateWithScroll>
        get() = _autoCutMusicState

    // Holds "title - artist" of the current music effect while AutoCut effects exist, and null
    // otherwise.
    private val _autoCutTrackName = MutableLiveData<String?>()

    val autoCutTrackName: LiveData<String?>
        get() = _autoCutTrackName

    // Name of the color restored from a session. It is one of the two inputs of colorEffectData.
    internal val restoredColorEffectData = MutableLiveData<Event<String>>()

    // Current total-timeline position in milliseconds, posted from the player callback. Seeks,
    // effect start and effect stop read it.
    val editorPositionUpdateData = MutableLiveData<Int>()

    // Id of the timed effect the user is applying right now, or null when none is being applied.
    // The mask listener and removeAppliedEffect check it.
    val editorApplyingEffect = MutableLiveData<UUID?>()

    // Total duration of all ranges in milliseconds, set in onOpen. Full-range effects use it as
    // their length.
    val editorTotalDurationData = MutableLiveData<Int>()

    val effectsAppliedData = MutableLiveData<Boolean>()
    val playerExceptionData = MutableLiveData<Event<PlaybackError>>()

    /**
     * Collection of color effects (AR effects). The restored color name and the LUT list are
     * combined, so the restored one is shown checked whichever of the two arrives first.
     */
    val colorEffectData = MediatorLiveData<List<CheckableArEffect>>().apply {
        // Object refs let the two observers share the last list and the last restored name, since
        // each source delivers only its own value.
        val lastCheckableColors = Ref.ObjectRef<List<CheckableArEffect>?>()
        val lastRestoredColor = Ref.ObjectRef<String?>()
        // A restored color name triggers a recompute against the last LUT list.
        addSource(
            restoredColorEffectData,
            FunctionObserver(ColorEffectRestoredObserver(lastRestoredColor, lastCheckableColors, this@EditorViewModel, this))
        )
        // A new LUT list triggers a recompute against the last restored name.
        addSource(
            arEffectHandler.checkableLutsData,
            FunctionObserver(ColorEffectCheckablesObserver(lastCheckableColors, lastRestoredColor, this@EditorViewModel, this))
        )
    }

    /**
     * Collection of all effects.
     */
    val effectsData = MediatorLiveData<EffectsData>()

    val textFontsData = MutableLiveData<List<TextOnVideoTypeface>>()

    val playState = MutableLiveData<PlayState>()

    // Snapshot of the history stack for the open effect tab. getEffectsHistory publishes a copy,
    // so the UI never holds the stored stack.
    val effectHistoryData =
        MutableLiveData<Stack<ArrayList<TimeLineEntryPosition>>>()

    /**
     * Set {[ObjectEffect]} of objects and text effects
     */
    val objectsEffectsData = MutableLiveData<Set<ObjectEffect>>(emptySet())

    // History of timeline positions, kept separately for each effect type
    private var visualEffectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()
    // Each stack entry is the full list of timeline positions after one more effect. The top entry
    // is the current state, and popping an entry undoes one addition.
    private var maskEffectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()
    private var timeEffectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()

    // One-shot event carrying the interaction type the user just chose.
    val interactionOnVideoJustAdded = MutableLiveData<Event<InteractionOnVideoType>>()

    // Carries NotEnoughSpaceEvent when the export space check fails or a sticker file cannot be
    // saved.
    val actionEventData = MutableLiveData<Event<NotEnoughSpaceEvent>>()

    // One Matrix instance is passed to every setCoordinates call in this class instead of
    // allocating a new one per call.
    private val transformationMatrix = Matrix()

    /**
     * Last color effect applied; it starts as the normal LUT effect rather than null.
     */
    var lastColorEffect: ArEffect? = arEffectHandler.normalLutEffect
        // Only this class can assign it, so callers read the value taken when the color tab was
        // last prepared.
        private set

    // Converts total-timeline milliseconds into time bundles. onOpen feeds it the video ranges, so
    // totals it reports before that do not reflect the current video.
    private val durationHelper = DurationHelper()

    private val _screenViewportData = MutableLiveData<GlViewport>()

    val screenViewportData: LiveData<GlViewport>
        get() = _screenViewportData

    internal val _isRecommendedSoundControlsEnable = MutableLiveData<Boolean>()

    internal val isAudioPlayerPlaying = MutableLiveData(false)

    // Size of the area object effects are placed in. It starts at 0x0 until the view sets it.
    var objectEffectAreaSize = Size(0, 0)

    // Forwards collector messages back to handleThumbnails and handleVideoThumbsMeta on this view
    // model.
    private val thumbsMessageHandler = VideoThumbsMessageHandler(this)
    // Handler of the current thumbnail collection. stopVideoThumbsThread stops it before a new
    // request and on teardown.
    private var thumbsCollectorHandler: ThumbCollectorHandler? = null

    val thumbsMetaData =
        MutableLiveData<ThumbCollectorThread.ResultVideoThumbsMeta>()

    // Maps each range's media id to the index of its first thumbnail in the flattened bitmap list.
    // handleVideoThumbsMeta fills it.
    private var thumbnailsStartIndices: Map<ParcelUuid, Int>? = null

    // With replay 1, a collector that subscribes late still gets the latest bitmaps. Because
    // overflow drops the oldest value, tryEmit never has to suspend.
    private val _thumbnailsBitmapData = MutableSharedFlow<List<Bitmap>>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    val thumbnailsBitmapData: SharedFlow<List<Bitmap>> = _thumbnailsBitmapData.asSharedFlow()

    // Mirrors the player's state from its callback. It is collected in init and checked by
    // stopApplyingEffect.
    private val playerState = MutableStateFlow(PlayerState.IDLE)

    internal val _trackDownloadErrorEvent = MutableLiveData<Event<Unit>>()

    val trackDownloadErrorEvent: LiveData<Event<Unit>>
        get() = _trackDownloadErrorEvent

    private val _adjustTrackData = MutableLiveData<AdjustTrackData>()

    val adjustTrackData: LiveData<AdjustTrackData>
        get() = _adjustTrackData

    private val _adjustTrackDurations = MutableLiveData<AdjustTrackDurations>()

    val adjustTrackDurations: LiveData<AdjustTrackDurations>
        get() = _adjustTrackDurations

    // Event raised after a library track is put at the top of the AutoCut list, so the list
    // scrolls back to its start.
    internal var needToScrollRecommendedSoundToStart = Event(false)

    // Set from the ranges in onOpen. While true, captions and AutoCut are unavailable.
    private var isPipApplied = false

    // The player may call these methods off the main thread, so LiveData is updated with postValue
    // and the state goes into a StateFlow.
    private val videoPlayerCallback: VideoPlayer.Callback = object : VideoPlayer.Callback {
        override fun onPlayStateChanged(state: PlayerState) {
            playerState.value = state
        }

        override fun onVideoPositionChanged(position: Int) {
            editorPositionUpdateData.postValue(position)
        }

        override fun onViewportChanged(viewport: GlViewport) {
            _screenViewportData.postValue(viewport)
        }

        override fun onVideoPlaybackError(error: PlaybackError) {
            Log.e("EditorViewModel", "Playback error: $error")
            playerExceptionData.postValue(Event(error))
        }
    }
    // Listens for the player starting and finishing mask activation, which governs pausing and
    // resuming while a mask is being applied.
    private val maskEffectsListener = object : VideoPlayer.MaskEffectsListener {
        override fun onEffectInitialActivationStart(path: String) {
            lastActivatedMaskEffect = path
            // When no effect is being held, only the path is recorded and playback is left as it
            // is.
            if (editorApplyingEffect.value == null) {
                return
            }

            // Playback pauses so the held effect does not run ahead while the mask is still
            // loading.
            videoPlayer?.pause()

            // Only one notify timer may run at a time. A new activation replaces the previous
            // one, and an activation done within 200 ms never shows the waiting state.
            effectWaitActivationJob?.cancel()
            // The job runs on viewModelScope's default dispatcher. The delay equals
            // EFFECT_ACTIVATION_NOTIFY_DELAY_MS.
            effectWaitActivationJob = viewModelScope.launch(EmptyCoroutineContext) {
                delay(200)
                _waitingState.value = WaitingState.EffectActivation
            }
        }

        override fun onEffectInitialActivationDone(path: String) {
            // Cancelling here stops a pending timer from showing EffectActivation after activation
            // has already finished.
            effectWaitActivationJob?.cancel()

            _waitingState.value = WaitingState.EffectActivated
            // Playback resumes only if an effect is still held and this is the latest mask that
            // started. For example, if mask A starts, then B starts, then A finishes, the video
            // stays paused until B finishes.
            if (editorApplyingEffect.value != null && path == lastActivatedMaskEffect) {
                videoPlayer?.play(false)
            }
        }
    }
    // Registered on the repository in onOpen and onReOpen and removed in releaseResources. Changes
    // that arrive before the player is prepared are dropped.
    private val onEffectsChangedCallback = fun(effects: Effects) {
        videoPlayer?.let { player ->
            if (player.isPrepared) {

                // Every repository change is pushed to the player in full, so the preview matches
                // the repository.
                player.setEffects(effects)

                if (!isEffectRestorationInProgress.get()) {
                    // Captions count as applied only when there are no AutoCut effects. AutoCut
                    // state takes their place in the toolbar.
                    appliedEffectsStateData.postValue(
                        AppliedEffectsState(
                            containsColor = effectsRepository.containsColorEffect(),
                            containsVisual = effectsRepository.containsVisualEffect(),
                            containsTime = effectsRepository.containsTimeEffect(),
                            containsMusic = appliedMusicEffects.isNotEmpty()
                                    || effectsRepository.videoVolumeHasChanged(),
                            containsText = effectsRepository.containsTextEffect(),
                            containsSticker = effectsRepository.containsStickerEffect(),
                            containsInteraction = containsInteractionEffect(),
                            containsMask = effectsRepository.containsMaskEffect(),
                            containsBlur = effectsRepository.containsBlurEffect(),
                            containsCaptions = effectsRepository.containsCaptionsEffect()
                                    && !containsAutoCutEffects(),
                            containsAutoCutState = containsAutoCutEffects(),
                            showCaptions = canShowCaptions
                        )
                    )
                }
            }
        }
    }
    // Called by the repository on each music change. It updates the AutoCut track label and pushes
    // the list to the player once it is prepared.
    private val onMusicEffectsChangedCallback = fun(musicEffects: List<MusicEffect>) {
        musicEffects
            .firstOrNull()
            ?.let { effect ->
                if (effect is EditorMusicEffect) {
                    // Only AutoCut music gets a label; any other EditorMusicEffect clears it.
                    if (containsAutoCutEffects()) {
                        val autoCutArtistAndTitle =
                            "${effect.sourceTitle} - ${effect.sourceArtist}"
                        _autoCutTrackName.postValue(autoCutArtistAndTitle)
                    } else {
                        _autoCutTrackName.postValue(null)
                    }
                }
            }
        // An empty list clears the label as well, because the firstOrNull branch above does not
        // run for it.
        if (musicEffects.isEmpty()) {
            _autoCutTrackName.postValue(null)
        }
        videoPlayer?.let { player ->
            if (player.isPrepared) {
                setMusicEffect(musicEffects)
            }
        }
    }

    // Uses this view model to restore mask effects from the session file.
    internal val maskEffectsDeserialization = MaskEffectsDeserialization(this)

    internal var effectsWaitLoadingJob: Job? = null
    // Timer that shows DraftSaving after a delay. saveCurrentDraft cancels it.
    private var draftWaitSavingJob: Job? = null
    // Collection of the AutoCut download state. It is started when the AutoCut tab opens and
    // cancelled on save, discard or a new library track.
    private var downloadingStateCollectionJob: Job? = null
    // Job of the last closeDraft call. shouldCloseDraft treats a non-null job as a close already
    // under way.
    private var closeDraftJob: Job? = null
    // Job of the last session clear. shouldClearData treats a non-null job as a clear already
    // under way.
    private var clearDataJob: Job? = null

    /**
     * LUT effect applying job
     */
    private var putLutJob: Job? = null

    // One-shot instruction to the screen after onNext: either show a draft dialog or act at once.
    private val _nextActionData = MutableLiveData<Event<EditorNextAction>>()

    val nextActionData: LiveData<Event<EditorNextAction>>
        get() = _nextActionData

    // Waiting overlay state. Delayed timers set it only when an operation takes longer than its
    // notify delay.
    internal val _waitingState = MutableStateFlow<WaitingState>(WaitingState.Idle)

    val waitingState: StateFlow<WaitingState>
        get() = _waitingState.asStateFlow()

    // recommended sound related data
    internal var isMusicLibraryOpened = false

    // List shown in the AutoCut picker. mapWithDownloadingState and publishTrackToAutoCut write
    // it, and autoCutTracksState reads it back.
    internal val mutableAutoCutMusicResult: MutableStateFlow<List<AutoCutTrackWithState>> =
        MutableStateFlow(emptyList())

    // Set by stopApplyingEffect when the player is still running, instead of stopping the effect
    // at once.
    internal var applyingEffectToStop: UUID? = null

    // Tracks effects added or removed in the open effect tab, for undo and cancel. It is null on
    // the color tab and before any tab is prepared.
    internal var actionEffectsHelper: ActionEffectsHelper? = null

    internal val _waveBlocks = MutableLiveData<List<Float>>()

    val waveBlocks: LiveData<List<Float>>
        get() = _waveBlocks

    // Working copy of the AutoCut sound while its tab is open. Start offset and volume change only
    // here until saveRecommendedSound writes it to the repository.
    internal var appliedRecommendedSound: EditorMusicEffect? = null

    // Start offset captured by startAutoCutAdjustSound, so onAutoCutAdjustSoundDiscard can put it
    // back.
    private var previousStartPosition: Long = 0

    // Set when the user stops the sound. restorePlayback then restarts only the video.
    private var audioPausedByUser = false
    // Start and end of the looped audio range, in source milliseconds. startPlayback sets both.
    private var startPlaybackMs: Long = 0
    private var endPlaybackMs: Long = 0

    // Latest download state the picker has handled. It starts as Started, which maps every track
    // to Default.
    internal val handledDownloadingState =
        MutableStateFlow<DownloadState>(DownloadState.Started)

    // Set in prepareInitialCaptions. destroyCaptions acts only when it is true.
    private var supportsCaptionsProcessing: Boolean = false
    // Original video volume when the AutoCut tab opened. discardRecommendedSound puts it back.
    private var startOriginalVideoVolume = 0F

    /**
     * The editor effects last read from the session file while restoring.
     */
    internal var serializedEffects: SessionJsonSerializer.SerializedEditorEffects? = null

    // All three collectors run for the lifetime of viewModelScope.
    init {
        viewModelScope.launch(CoroutineDispatcherProvider.main) {
            // Collected on the main dispatcher, so reactions to player state can touch LiveData
            // and the player directly.
            playerState.collect(PlayerStateCollector(this@EditorViewModel))
        }
        viewModelScope.launch {
            autoCutMusicHelper.autoCutMusicResult.collect(AutoCutMusicResultCollector(this@EditorViewModel))
        }
        viewModelScope.launch {
            autoCutMusicStateFlow().collect(AutoCutMusicStateCollector(this@EditorViewModel))
        }
        // This uses setValue, which LiveData allows only on the main thread.
        audioPlayer.setPositionUpdateListener { position ->
            _trackCurrentPosition.value = position
        }
    }

    /**
     * Carries no data, so one shared instance serves every occurrence. Emitted by onNext when the
     * ranges do not have enough space for export, and when a sticker could not be saved.
     */
    object NotEnoughSpaceEvent

    // Builds TrackData from the matching AutoCut entry, falling back to empty strings, or to the
    // video length for toMs, when the id is not in the list. The result becomes the working sound
    // and is never written to the repository here. Volume carries over from the previous working
    // sound, otherwise it is 1. For example, a prior volume of 0.4 keeps the new track at 0.4.
    internal suspend fun applyAutoCutMusic(trackId: String, track: File) {
        val autoCutMusic = mutableAutoCutMusicResult.value.find { autoCutTrackWithState ->
            autoCutTrackWithState.autoCutTrack.id == trackId
        }
        // Video total in milliseconds. It is used only when the track has no known duration.
        val existingDuration = durationHelper.getTotalDuration()
        val data = TrackData(
            id = UUID.fromString(trackId),
            title = autoCutMusic?.autoCutTrack?.trackName ?: "",
            localUri = Uri.fromFile(track),
            artist = autoCutMusic?.autoCutTrack?.artist ?: "",
            toMs = autoCutMusic?.autoCutTrack?.duration ?: existingDuration.toLong(),
            coverUrl = autoCutMusic?.autoCutTrack?.imageUrl ?: "",
            sourceUrl = autoCutMusic?.autoCutTrack?.trackUrl ?: "",
            subtitle = autoCutMusic?.autoCutTrack?.subtitle ?: ""
        )
        val copyMusicEffect = data.toMusicEffect().copy(
            volume = appliedRecommendedSound?.volume ?: 1f
        )
        appliedRecommendedSound = copyMusicEffect

        // Refreshes the adjust screen with the new sound's length and offset.
        calculateAdjustTrackData()


        // If the video is playing, the new sound starts right away, on Main because it touches
        // playState and the audio player.
        withContext(Dispatchers.Main) {
            if (playState.value == PlayState.PLAYING) {
                playRecommendedSoundFromCurrentPosition()
            }
        }
    }

    // Joins the track list with the audio playing flag. distinctUntilChanged drops repeated lists,
    // and flowOn moves the combining off the main thread.
    private fun autoCutMusicStateFlow(): Flow<List<AutoCutTrackWithState>> =
        combine(
            autoCutTracksState(),
            isAudioPlayerPlaying.asFlow(),
            AutoCutMusicStateCombiner()::invoke
        ).distinctUntilChanged().flowOn(Dispatchers.IO)

    // Each downloading state is mapped over the current list. mapWithDownloadingState emits its
    // result back into mutableAutoCutMusicResult, which makes this combine run again. The loop
    // settles because a StateFlow ignores an equal value and distinctUntilChanged drops repeats.
    private fun autoCutTracksState(): Flow<List<AutoCutTrackWithState>> =
        combine(
            mutableAutoCutMusicResult,
            handledDownloadingState
        ) { listOfTracks: List<AutoCutTrackWithState>, downloadingState: DownloadState ->
            mapWithDownloadingState(downloadingState, listOfTracks)
        }.distinctUntilChanged().flowOn(Dispatchers.IO)

    // Publishes the sound length, video length and start offset. For example, a 30000 ms track
    // starting at 5000 ms over a 15000 ms video gives AdjustTrackData(30000, 15000, 5000). With no
    // working sound, both sound values are 0.
    private fun calculateAdjustTrackData() {
        _adjustTrackData.value = AdjustTrackData(
            appliedRecommendedSound?.effectDurationMs ?: 0L,
            (editorTotalDurationData.value ?: 0).toLong(),
            appliedRecommendedSound?.startOnSourceMs ?: 0L
        )
        // Formats the start offset and the total video duration for the adjust screen labels.
        _adjustTrackDurations.value = AdjustTrackDurations(
            durationFormatter.format(
                appliedRecommendedSound?.startOnSourceMs ?: 0L
            ),
            getTotalDurationFormatted()
        )
    }

    private fun cancelCollectionOfDownloadingState() {
        downloadingStateCollectionJob?.cancel()
        downloadingStateCollectionJob = null
    }

    // Recomputes one caption's coordinates from the before and after coordinates of the
    // composition, then rebuilds its timed effect around the same drawable. When the repository
    // has no visual drawable with that id, nothing changes and nothing is serialized.
    private fun changeCoordinatesOfCaptionEffectAndSerialize(
        coordinates: ObjectEffectCoordinatesParams,
        captionEffect: ObjectEffect.TextEffect,
        effectsList: MutableSet<ObjectEffect>,
        currentCoordinatesOfComposition: ObjectEffectCoordinatesParams,
        needSerializeChanges: Boolean
    ) {
        val effectFromRepository = effectsRepository.objectEffects().findEffectByUuid(captionEffect.uuid.uuid)
        (effectFromRepository?.drawable as? VisualEffectDrawable)?.let { visualEffectDrawable ->
            val newEffect = ObjectEffectCoordinatesParams.recalculateEffectCoordinates(
                captionEffect,
                coordinates,
                currentCoordinatesOfComposition
            )

            val rectParams =
                visualEffectDrawable.renderParamsProvider as? RectParams
            // The drawable's rect is updated in place, so the preview moves before the timed
            // effect is rebuilt.
            rectParams?.setCoordinates(
                x = newEffect.x,
                y = newEffect.y,
                width = newEffect.width,
                height = newEffect.height,
                scale = newEffect.scale,
                rotation = newEffect.rotation,
                transformationMatrix = transformationMatrix
            )

            // A fresh creation timestamp marks the caption as changed.
            val newCaptionEffect = captionEffect.copy(
                coordinatesParams = newEffect,
                creationTimestampMs = System.currentTimeMillis()
            )
            // The caption with the same id in the caller's set is swapped for the updated copy.
            effectsList.replace(newCaptionEffect)


            // The old timed effect is removed first, so the drawable is not registered twice when
            // it is re-added with the caption's timing.
            effectsRepository.removeEffect(captionEffect.uuid.uuid)

            effectsRepository.addEffect(
                createVisualTypedEffect(
                    visualEffectDrawable,
                    newCaptionEffect.startOnTimelineMs.toInt(),
                    newCaptionEffect.effectDurationMs.toInt()
                )
            )

            // The caller decides whether the change is final; while a gesture is in progress
            // nothing is written.
            if (needSerializeChanges) {
                serializeEffect(newCaptionEffect)
            }
        }
    }

    // Without an action helper the flag is false.
    private fun checkForAppliedEffectsOfType(type: Int) {
        effectsAppliedData.value = actionEffectsHelper?.containsAppliedEffectsOfType(type) ?: false
    }

    // Cancels pending actions in the helper and empties all three history stacks.
    // effectHistoryData is left as it is.
    internal fun clearEffectsHistoryStack() {
        actionEffectsHelper?.cancel()
        timeEffectsHistoryStack.clear()
        visualEffectsHistoryStack.clear()
        maskEffectsHistoryStack.clear()
    }

    // Returned as a Deferred, so prepareInitialCaptions waits for old audio to be removed before
    // uploading again.
    private fun clearPreviousCaptionsAudioAsync(): Deferred<Unit> =
        viewModelScope.async(CoroutineDispatcherProvider.IO) {
            // Clear previous generated audio
            ClearPreviousCaptionsAudioCoroutine(this@EditorViewModel)()
        }

    // The job is stored, so cancelCollectionOfDownloadingState can stop it when the AutoCut tab
    // closes.
    private fun collectDownloadingState() {
        downloadingStateCollectionJob = viewModelScope.launch {
            autoCutMusicHelper.downloadingState.collect(DownloadingStateCollector(this@EditorViewModel))
        }
    }

    // True when the repository has editor effects, at least one object effect exists, music is
    // applied, or the video volume was changed.
    internal fun containEffects(): Boolean {
        return effectsRepository.containsEditorEffects() ||
                ((objectsEffectsData.value != null && objectsEffectsData.value?.isNullOrEmpty() == false)
                        || appliedMusicEffects.isNotEmpty()
                        || effectsRepository.videoVolumeHasChanged())
    }

    // Interaction effects live only in objectsEffectsData, so the repository cannot answer this.
    internal fun containsInteractionEffect(): Boolean =
        objectsEffectsData.value?.any { it is ObjectEffect.InteractionEffect } == true

    // Rebuilds a timed effect from saved params and records its timeline span in that type's
    // history stack. It returns null for an unknown type code or a missing provider. For example,
    // an effect starting at 2000 ms and lasting 3000 ms on a 10000 ms timeline adds an entry from
    // 0.2 to 0.5.
    internal fun convertToTypedEffect(effectInfo: SerializableTimedEffectParams): TypedTimedEffect<*>? {
        val effectProvider = getEffectProvider(effectInfo)
        val stack = when (effectInfo.type) {
            1 -> visualEffectsHistoryStack
            // Transitions get a throwaway stack, so they never change a stored history.
            8 -> Stack<ArrayList<TimeLineEntryPosition>>()
            3 -> timeEffectsHistoryStack
            4 -> maskEffectsHistoryStack
            else -> null
        }

        if (effectProvider != null && stack != null) {
            val effect = when (val drawable = effectProvider.provide()) {
                is VisualEffectDrawable -> this.createVisualTypedEffect(
                    drawable,
                    effectInfo.startOnTimelineMs.toInt(),
                    effectInfo.effectDurationMs.toInt()
                )
                is SpeedEffectDrawable -> this.createSpeedTypedEffect(
                    drawable,
                    effectInfo.startOnTimelineMs.toInt(),
                    effectInfo.effectDurationMs.toInt()
                )
                else -> {
                    null
                }
            }?.apply {
                // The new entry extends a copy of the top snapshot, or an empty list, so earlier
                // snapshots stay as they were.
                val copyOfHistoryStack = if (stack.isEmpty()) {
                    arrayListOf<TimeLineEntryPosition>()
                } else {
                    stack.peek()
                }.deepCopy()

                // Transition drawables add no timeline entry.
                if (this.drawable.type != 8) {
                    copyOfHistoryStack.add(
                        TimeLineEntryPosition(
                            startPosition = startTotal.toFloat() / durationHelper.getTotalDuration(),
                            endPosition = (effectInfo.startOnTimelineMs + effectInfo.effectDurationMs).toFloat() / durationHelper.getTotalDuration(),
                            colorInt = if (effectProvider is VideoEffectProvider) {
                                ContextCompat.getColor(context, effectProvider.colorRes)
                            } else {
                                val drawable = effectProvider.provide()
                                if (drawable is MaskDrawable) {
                                    colorGenerator.generateColor(drawable.effectUri.toString())
                                } else {
                                    ContextCompat.getColor(context, R.color.transparent)
                                }
                            }
                        )
                    )
                    // Pushing the extended snapshot makes it the current state of that type's
                    // history.
                    stack.add(copyOfHistoryStack)
                }
            }
            return effect
        }

        return null
    }

    // Looks the effect up among the helper's current effects and does nothing when there is no
    // helper or no match.
    private fun findEffectToRestore(
        uuid: UUID,
        action: (TypedTimedEffect<*>) -> Unit
    ) {
        actionEffectsHelper?.currentEffects?.findEffectByUuid(uuid)?.let(action)
    }

    // Like convertToTypedEffect, but only for visual drawables, and no history is recorded.
    internal fun convertToVisualTimedEffect(effectInfo: SerializableTimedEffectParams): VisualTimedEffect? =
        getEffectProvider(effectInfo)?.provide()?.let { drawable ->
            if (drawable is VisualEffectDrawable)
                createVisualTypedEffect(
                    drawable,
                    effectInfo.startOnTimelineMs.toInt(),
                    effectInfo.effectDurationMs.toInt()
                )
            else null
        }

    //region Util
    private fun createSpeedTypedEffect(
        drawable: SpeedEffectDrawable,
        startOnTimelineMs: Int,
        effectDurationMs: Int,
    ): SpeedTimedEffect =
        SpeedTimedEffect(
            drawable,
            durationHelper.getTimeBundleFromTotalPosition(startOnTimelineMs),
            startOnTimelineMs,
            durationHelper.getTimeBundleFromTotalPosition(startOnTimelineMs + effectDurationMs),
            startOnTimelineMs + effectDurationMs
        )

    // Converts a total-timeline start and length into bundle and total positions. For example,
    // start 1000 with duration 2000 gives totals 1000 and 3000.
    private fun createVisualTypedEffect(
        drawable: VisualEffectDrawable,
        startOnTimelineMs: Int,
        effectDurationMs: Int,
    ): VisualTimedEffect =
        VisualTimedEffect(
            drawable,
            durationHelper.getTimeBundleFromTotalPosition(startOnTimelineMs),
            startOnTimelineMs,
            durationHelper.getTimeBundleFromTotalPosition(startOnTimelineMs + effectDurationMs),
            startOnTimelineMs + effectDurationMs
        )

    // Runs the action only for mask drawables. It is used to send mask analytics.
    private fun ifMask(
        drawable: EffectDrawable,
        action: (drawable: MaskDrawable) -> Unit
    ) {
       if (drawable is MaskDrawable) action(drawable)
    }

    // Deletes the first file in movies storage whose name without extension is the effect's id. It
    // does nothing when the directory cannot be listed or holds no match.
    private fun deleteEffectFile(effect: TimedEffect) {
        val videoFileUri = effect.uuid.toString()
        sessionHelper.moviesStorage.listFiles()
            ?.firstOrNull { it.nameWithoutExtension == videoFileUri }
            ?.delete()
    }

    // Effect types: 1 - visual, 8 - transition, 3 - time, 4 - AR mask
    private fun getEffectProvider(effectInfo: SerializableTimedEffectParams): EffectProvider<EffectDrawable>? =
        with(effectInfo) {
            when (type) {
                1 -> editorEffects.visual.find { it.provide().javaClass.simpleName == drawableClassName }
                8 -> editorEffects.transitions.find { it.provide().javaClass.simpleName == drawableClassName }
                3 -> editorEffects.time.find { it.provide().javaClass.simpleName == drawableClassName }
                4 -> arEffectHandler.arMasksData.value?.find { it.effectUri.toString() == additionalInfo }?.let { effect ->
                    object : EffectProvider<EffectDrawable> {
                        // Each provide call builds a new MaskDrawable for the found mask's uri.
                        override fun provide(): EffectDrawable = MaskDrawable(effect.effectUri)
                    }
                }
                else -> null
            }
        }

    // Reads the saved mask bitmap. If that throws, it draws a new mask at the preferred video size
    // for circle and square shapes, and returns null for any other shape.
    internal suspend fun getBlurMaskBitmap(effect: SerializableObjectEffectParams.Blur): Bitmap? =
        withContext(CoroutineDispatcherProvider.IO) {
            try {
                sessionHelper.getBlurMaskBitmap(effect.bitmapUri)
            } catch (e: Exception) {
                Log.w("EditorViewModel", e)
                val shapeType: ObjectEffect.BlurEffect.ShapeType = when {
                    ObjectEffect.BlurEffect.ShapeType.isCircle(effect.type) -> ObjectEffect.BlurEffect.ShapeType.Circle
                    ObjectEffect.BlurEffect.ShapeType.isSquare(effect.type) -> ObjectEffect.BlurEffect.ShapeType.Square
                    else -> return@withContext null
                }
                createBlurMaskBitmap(
                    preferredVideoSize.width,
                    preferredVideoSize.height,
                    effect.coordinatesParams,
                    shapeType
                )
            }
        }

    // Downloads the hi-res sticker into the file behind the uri on IO, then marks the sticker
    // hi-res on the main thread. Only StickerLoadingException is caught here.
    private fun loadHiResGif(effectId: ParcelUuid, uri: Uri, url: String) {
        viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            try {
                val filePath = uri.toFile()
                stickerLoader.loadStickerFile(filePath, url)
                withContext(CoroutineDispatcherProvider.main) {
                    handleLoadHiResStickerResult(effectId)
                }
            } catch (e: StickerLoadingException) {
                Log.w("EditorViewModel", e)
            }
        }
    }

    // Does nothing unless captions processing was enabled when the editor opened.
    private fun destroyCaptions() {
        if (supportsCaptionsProcessing) {
            Log.d("EditorViewModel", "Destroy captions")
            viewModelScope.launch(EmptyCoroutineContext) {
                launchDestroyCaptions()
            }
        }
    }

    // Read anew on every access, so a change in PiP state or license shows up at once.
    val canShowCaptions: Boolean
        get() {
            val isSupportedLicense = FenriroLicenseManager.getLicense().supportsClosedCaptions
            return isSupportedLicense && !isPipApplied
        }

    // Always reads the repository's current list, so there is no cached copy to fall out of date.
    internal val appliedMusicEffects: List<MusicEffect>
        get() = effectsRepository.musicEffects

    // Shows DraftSaving only when saving takes longer than 300 ms. Any earlier timer is cancelled
    // first, so only one runs.
    private fun launchDraftSavingNotifyJob() {
        draftWaitSavingJob?.cancel()
        draftWaitSavingJob = viewModelScope.launch(EmptyCoroutineContext) {
            delay(300)
            _waitingState.value = WaitingState.DraftSaving
        }
    }

    private fun getCurrentBlurEffects(): List<ObjectEffect.BlurEffect> =
        getCurrentObjectEffects().filterIsInstance<ObjectEffect.BlurEffect>()

    // Maps tab keys to the repository's effect stacks. Any other key gets a new empty stack.
    private fun getCurrentEffectsByType(effectTypeId: Int): Stack<TypedTimedEffect<*>> = when (effectTypeId) {
        KEY_VISUAL_EFF -> effectsRepository.visualEffects()
        KEY_TIME_EFFECTS -> effectsRepository.timeEffects()
        KEY_MASK_EFF -> effectsRepository.maskEffects()
        else -> Stack()
    }

    // Puts the formatted total duration into the track_cut_duration_format resource pattern.
    private fun getTotalDurationFormatted(): String {
        return context.getString(R.string.track_cut_duration_format).format(durationFormatter.format(durationHelper.totalDuration.toLong()))
    }

    // The list is cleared first, so the previous tab's effects are not shown while the new ones
    // load.
    private fun loadEffects(type: Int) {
        effectsData.value = EffectsData(emptyList(), false)
        viewModelScope.launch(EmptyCoroutineContext) {
            loadEffectsBody(type)
        }
    }

    /** Loads AR mask, visual or time effects depending on the given effect type id */
    private suspend fun loadEffectsBody(typeId: Int) {
        // Removing the source first keeps a reopened mask tab from adding arMasksData twice.
        // MediatorLiveData throws when the same source is added with a different observer.
        effectsData.removeSource(arEffectHandler.arMasksData)
        when (typeId) {
            KEY_MASK_EFF -> {
                val arData = arEffectHandler.arMasksData
                // A one-shot observer takes the first list to fix the display order, then removes
                // itself. If arMasksData already has a value, it fires at once.
                arData.observeForever(object : Observer<List<Effect>> {
                    override fun onChanged(value: List<Effect>) {
                        arData.removeObserver(this)
                        // 1. sort effects, local ones first
                        val initialMasksOrder = value
                            .sortedByDescending { it.isLocal }
                            .map { it.title }
                        // 2. add source to fetch all next updates
                        var needScrollOnUpdate = true
                        // Later updates keep the order fixed at the first load, so remote masks
                        // loading in do not reshuffle the list.
                        effectsData.addSource(arEffectHandler.arMasksData) { effects ->
                            val arEffectsData = effects.sortWithOrder(initialMasksOrder) { it.title }
                                .let {
                                    EffectsData(it, needScrollOnUpdate)
                                }
                            effectsData.setValue(arEffectsData)
                            // Scroll the effects list only on the first update.
                            needScrollOnUpdate = false
                        }
                    }
                })
            }

            // The first await starts the lazy load; later ones return the cached list.
            KEY_VISUAL_EFF -> effectsData.value =
                EffectsData(visualEffectsAsync.await(), false)

            KEY_TIME_EFFECTS -> effectsData.value =
                EffectsData(timeEffectsAsync.await(), false)
        }
    }

    // Session aspect settings win over the provider's default.
    private fun getAspectRatio(): AspectRatio = sessionHelper.getAspectSettings()?.aspectRatio ?: aspectRatioProvider.provide()

    // When the download finishes, the sticker is swapped for a copy with isHiRes set. If the user
    // removed it in the meantime, nothing is published.
    private fun handleLoadHiResStickerResult(uuid: ParcelUuid) {
        objectsEffectsData.run {
            val newValue = value?.toMutableSet() ?: mutableSetOf()
            findObjectEffectByUuid(uuid)?.let { oef ->
                if (oef is ObjectEffect.StickerEffect) {
                    newValue.replace(oef.copy(isHiRes = true))
                    value = newValue
                }
            }
        }
    }

    // Sums each range's playback duration and takes the highest range speed for the space check.
    // maxOf throws on an empty list, so at least one range is expected.
    private fun hasEnoughSpaceForExport(videoRangeList: VideoRangeList): Boolean {
        val totalDurationMs = videoRangeList.data.sumOf { it.providePlaybackDurationMs() }
        val maxRangeSpeed = videoRangeList.data.maxOf { it.speed }
        return sessionHelper.hasEnoughSpace(totalDurationMs, maxRangeSpeed)
    }

    // A new action helper wraps the repository stack for this tab. prepareEditorEffects passes the
    // numeric effect type (4, 1 or 3) as the second argument.
    private fun loadPreviousEffects(effectTypeId: Int, recordRangeIdx: Int) {
        actionEffectsHelper = ActionEffectsHelper(
            getCurrentEffectsByType(effectTypeId),
            recordRangeIdx
        )
        loadEffects(effectTypeId)
        effectHistoryData.value = getEffectsHistory(effectTypeId)
    }

    // Returns a copy, so the UI cannot change the stored stack.
    private fun getEffectsHistory(effectTypeId: Int): Stack<ArrayList<TimeLineEntryPosition>> = when (effectTypeId) {
        KEY_VISUAL_EFF -> visualEffectsHistoryStack.deepCopy()
        KEY_TIME_EFFECTS -> timeEffectsHistoryStack.deepCopy()
        KEY_MASK_EFF -> maskEffectsHistoryStack.deepCopy()
        else -> Stack()
    }

    // Effect types: 1 - visual, 8 - transition, 3 - time, 4 - AR mask
    private fun getEffectsHistoryStack(type: Int): Stack<ArrayList<TimeLineEntryPosition>>? = when (type) {
        1 -> visualEffectsHistoryStack
        8 -> Stack()
        3 -> timeEffectsHistoryStack
        4 -> maskEffectsHistoryStack
        else -> null
    }

    // An empty list stands in for a missing value, so callers never handle null.
    private fun getCurrentObjectEffects(): Collection<ObjectEffect> = objectsEffectsData.value ?: emptyList()

    /**
     * Maps AutoCut music result with current applied music from Editor
     */
    internal suspend fun mapAutoCutMusicResult(
        autoCutMusicResultList: List<AutoCutTrack>
    ): List<AutoCutTrackWithState> {
        return if (effectsRepository.musicEffects.isEmpty()) {
            autoCutMusicResultList.map {
                AutoCutTrackWithState(
                    autoCutTrack = it,
                    isPlaying = false,
                    downloadingState = AutoCutDownloadState.Default
                )
            }
        } else {
            buildList(autoCutMusicResultList.size) {
                autoCutMusicResultList.forEach { track ->
                    val isSelected =
                        track.id == effectsRepository.musicEffects.first().uuid.uuid.toString()
                    val selectedTrack = AutoCutTrackWithState(
                        autoCutTrack = track,
                        isPlaying = isSelected,
                        downloadingState = if (isSelected) {
                            AutoCutDownloadState.Done
                        } else {
                            AutoCutDownloadState.Default
                        }
                    )
                    if (isSelected) {
                        withContext(Dispatchers.Main) {
                            notifyAppliedEffectsChanged()
                        }
                    }
                    add(selectedTrack)
                }
            }
        }
    }

    // Maps a download state onto the list and emits the result. If a Done track exists and the
    // state is not Progress, the list is returned unchanged and nothing is emitted. For example,
    // tracks A and B with Progress for B give A Default and B InProgress. Success for B gives B
    // Done and playing.
    private suspend fun mapWithDownloadingState(
        downloadingState: DownloadState,
        listOfTracks: List<AutoCutTrackWithState>
    ): List<AutoCutTrackWithState> {
        val currentSelectedTrack = listOfTracks.firstOrNull {
            it.downloadingState is AutoCutDownloadState.Done
        }
        // A finished selection is left alone by Error, Success or Started; only a new download in
        // progress replaces it.
        if (currentSelectedTrack != null && downloadingState !is DownloadState.Progress) {
            return listOfTracks
        }
        return buildList(listOfTracks.size) {
            // Error, Started and any other state reset every track to Default.
            when (downloadingState) {
                is DownloadState.Error -> {
                    listOfTracks.forEach {
                        add(
                            AutoCutTrackWithState(
                                autoCutTrack = it.autoCutTrack,
                                isPlaying = false,
                                downloadingState = AutoCutDownloadState.Default
                            )
                        )
                    }
                }

                is DownloadState.Progress -> {
                    listOfTracks.forEach {
                        add(
                            AutoCutTrackWithState(
                                autoCutTrack = it.autoCutTrack,
                                isPlaying = false,
                                downloadingState = if (it.autoCutTrack.id == downloadingState.trackId) {
                                    AutoCutDownloadState.InProgress
                                } else {
                                    AutoCutDownloadState.Default
                                }
                            )
                        )
                    }
                }

                is DownloadState.Success -> {
                    listOfTracks.forEach {
                        add(
                            AutoCutTrackWithState(
                                autoCutTrack = it.autoCutTrack,
                                isPlaying = it.autoCutTrack.id == downloadingState.trackId,
                                downloadingState = if (it.autoCutTrack.id == downloadingState.trackId) {
                                    AutoCutDownloadState.Done
                                } else {
                                    AutoCutDownloadState.Default
                                }
                            )
                        )
                    }
                }

                else -> {
                    listOfTracks.forEach {
                        add(
                            AutoCutTrackWithState(
                                autoCutTrack = it.autoCutTrack,
                                isPlaying = false,
                                downloadingState = AutoCutDownloadState.Default
                            )
                        )
                    }
                }
            }
        }.also {
            // Emitting the mapped list feeds autoCutTracksState again. The StateFlow drops an
            // equal list, which ends the cycle.
            mutableAutoCutMusicResult.emit(it)
        }
    }

    // Posts the current applied flags unless a restoration is in progress.
    private fun notifyAppliedEffectStatesChanged() {
        if (isEffectRestorationInProgress.get()) return

        val editorStates: MutableLiveData<AppliedEffectsState> = appliedEffectsStateData
        val editorEffectsState = AppliedEffectsState(
            containsColor = effectsRepository.containsColorEffect(),
            containsTime = effectsRepository.containsTimeEffect(),
            containsVisual = effectsRepository.containsVisualEffect(),
            containsMask = effectsRepository.containsMaskEffect(),
            containsMusic = (appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged()),
            containsText = effectsRepository.containsTextEffect(),
            containsSticker = effectsRepository.containsStickerEffect(),
            containsInteraction = containsInteractionEffect(),
            containsBlur = effectsRepository.containsBlurEffect(),
            containsCaptions = effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
            containsAutoCutState = containsAutoCutEffects(),
            showCaptions = canShowCaptions
        )
        editorStates.postValue(editorEffectsState)
    }

    // Reflects whether the open tab's helper holds applied effects; it is false when there is no
    // helper.
    private fun notifyAppliedEffectsChanged() {
        effectsAppliedData.value = actionEffectsHelper?.containsAppliedEffects() ?: false
    }

    private fun notifyPlayState(state: PlayState) {
        playState.value = state
    }

    // After a reset, the next play must prepare the track again, which startPlayback does.
    // postValue makes this callable from any thread.
    internal fun pauseAudio() {
        audioPlayer.pause()
        audioPlayer.reset()
        isAudioPlayerPlaying.postValue(false)
    }

    private fun pauseVideoAndAudio() {
        pauseVideo()
        pauseAudio()
    }

    // Restarts the video from 0, then loops the sound from the given source offset for the given
    // length and applies its volume.
    private fun playRecommendedSound(startPlaybackMs: Long, awaitDurationMs: Long) {
        restartVideo()
        val recommendedSound = appliedRecommendedSound
        if (recommendedSound != null) {
            startPlayback(recommendedSound, startPlaybackMs, awaitDurationMs)
            audioPlayer.setVolume(recommendedSound.volume)
        }
    }

    // Loops the sound from its start offset for the video's length, then seeks the audio to match
    // the video. For example, offset 5000 with the video at 3000 seeks the audio to 8000.
    private fun playRecommendedSoundAndSeekTo(startPlaybackMs: Long) {
        val recommendedSound = appliedRecommendedSound
        if (recommendedSound != null) {
            startPlayback(
                recommendedSound,
                recommendedSound.startOnSourceMs,
                durationHelper.getTotalDuration().toLong()
            )
            audioPlayer.setVolume(recommendedSound.volume)
            audioPlayer.seekTo(startPlaybackMs + recommendedSound.startOnSourceMs)
        }
    }

    // The video restarts from 0 and the sound plays from its start offset. With no working sound,
    // only the video restarts.
    private fun playRecommendedSoundFromCurrentPosition() {
        val recommendedSound = appliedRecommendedSound
        playRecommendedSound(
            recommendedSound?.startOnSourceMs ?: 0L,
            durationHelper.getTotalDuration().toLong()
        )
    }

    // Captions need the license, no PiP, ranges the processor accepts, and the AutoCut captions
    // flag unset. When all hold, old captions audio is cleared before the new upload starts.
    private fun prepareInitialCaptions(list: List<VideoRecordRange>) {
        val isProcessingAvailable =
            captionsProcess.captionsProcessor.getCaptionsProcessingValidationType(list) ==
                CaptionProcessingValidationType.AVAILABLE
        supportsCaptionsProcessing = FenriroLicenseManager.getLicense().supportsClosedCaptions &&
            !isPipApplied &&
            isProcessingAvailable &&
            !effectsRepository.isAutoCutFlagUserForClosedCaptionsProcessing
        Log.d("CaptionsProcessor", "Supports caption processing = $supportsCaptionsProcessing")
        if (supportsCaptionsProcessing) {
            viewModelScope.launch(EmptyCoroutineContext) {
                clearPreviousCaptionsAudioAsync().await()
                Log.d("EditorViewModel", "Prepare initial captions")
                captionsProcess.upload(
                    coroutineScope = viewModelScope,
                    language = sessionHelper.deserializeCaptionsLanguage(),
                    videoRanges = list
                )
            }
        }
    }

    // Adds a blur object for a circle or square shape and returns its timed effect, without adding
    // it to the repository. Any other shape returns null and adds nothing.
    internal fun putBlurEffect(
        parcelUuid: ParcelUuid,
        maskBitmap: Bitmap,
        coordinatesParams: ObjectEffectCoordinatesParams,
        startOnTimelineMs: Long,
        effectDurationMs: Long,
        timelineIndex: Int,
        creationTimestampMs: Long,
        title: String,
        titleIndex: Int,
        type: String,
        squareSize: Int,
    ): VisualTimedEffect? {
        val blurEffectType = when {
            ObjectEffect.BlurEffect.ShapeType.isCircle(type) -> ObjectEffect.BlurEffect.ShapeType.Circle
            ObjectEffect.BlurEffect.ShapeType.isSquare(type) -> ObjectEffect.BlurEffect.ShapeType.Square
            else -> return null
        }
        val blurEffect = ObjectEffect.BlurEffect(
            parcelUuid,
            startOnTimelineMs,
            effectDurationMs,
            timelineIndex,
            coordinatesParams,
            creationTimestampMs,
            false,
            title,
            titleIndex,
            blurEffectType,
            maskBitmap,
            squareSize
        )
        // plus builds a new set, so observers see a new instance rather than a changed one.
        objectsEffectsData.value = objectsEffectsData.value?.plus(blurEffect)
            ?: setOf(blurEffect)
        val params = RectParams()
        params.setCoordinates(
            coordinatesParams.x,
            coordinatesParams.y,
            coordinatesParams.width,
            coordinatesParams.height,
            coordinatesParams.scale,
            coordinatesParams.rotation,
            transformationMatrix
        )
        // The blur drawable gets this effect's uuid, the mask bitmap, the rect and the square
        // size.
        return createVisualTypedEffect(
            VideoEffectsHelper.createBlurEffect(parcelUuid.uuid, maskBitmap, params, squareSize),
            startOnTimelineMs.toInt(),
            effectDurationMs.toInt()
        )
    }

    // Restores a caption the same way putTextEffect restores text, but with the captions drawable
    // and true as the final flag. It returns the timed effect without adding it to the repository.
    private fun putCaptionsEffect(
        parcelUuid: ParcelUuid,
        caption: Bitmap,
        appearanceParams: TextOnVideoAppearanceParams,
        coordinatesParams: ObjectEffectCoordinatesParams,
        startOnTimelineMs: Long,
        effectDurationMs: Long,
        timelineIndex: Int,
        creationTimestampMs: Long
    ): VisualTimedEffect {
        val captionCoordinates = RectParams()
        val drawable =
            VideoEffectsHelper.createCaptionsEffect(parcelUuid.uuid, caption, captionCoordinates)
        val textEffect = ObjectEffect.TextEffect(
            parcelUuid,
            startOnTimelineMs,
            effectDurationMs,
            timelineIndex,
            coordinatesParams,
            creationTimestampMs,
            appearanceParams,
            caption,
            true
        )
        captionCoordinates.setCoordinates(
            coordinatesParams.x,
            coordinatesParams.y,
            coordinatesParams.width,
            coordinatesParams.height,
            coordinatesParams.scale,
            coordinatesParams.rotation,
            transformationMatrix
        )
        objectsEffectsData.value = objectsEffectsData.value?.plus(textEffect)
            ?: setOf(textEffect)
        return createVisualTypedEffect(drawable, startOnTimelineMs.toInt(), effectDurationMs.toInt())
    }

    // Adds a sticker object and returns its timed effect without adding it to the repository. If
    // the sticker is not yet hi-res, the hi-res file is requested in the background.
    internal fun putStickerEffect(
        parcelUuid: ParcelUuid,
        stickerUri: Uri,
        coordinatesParams: ObjectEffectCoordinatesParams,
        title: String,
        startOnTimelineMs: Long,
        effectDurationMs: Long,
        timelineIndex: Int,
        creationTimestampMs: Long,
        isHiRes: Boolean,
        hiResUrl: String
    ): VisualTimedEffect {
        // A LinkedHashSet keeps insertion order when no set exists yet.
        val effects = objectsEffectsData.value?.toMutableSet() ?: LinkedHashSet()
        val stickerCoordinates = RectParams()
        val drawable =
            VideoEffectsHelper.createGifEffect(parcelUuid.uuid, stickerUri, stickerCoordinates)
        val sticker = ObjectEffect.StickerEffect(
            parcelUuid,
            startOnTimelineMs,
            effectDurationMs,
            timelineIndex,
            coordinatesParams,
            creationTimestampMs,
            stickerUri,
            isHiRes,
            title,
            hiResUrl,
        )
        stickerCoordinates.setCoordinates(
            coordinatesParams.x,
            coordinatesParams.y,
            coordinatesParams.width,
            coordinatesParams.height,
            coordinatesParams.scale,
            coordinatesParams.rotation,
            transformationMatrix
        )
        effects.add(sticker)
        objectsEffectsData.value = effects
        // Restored hi-res stickers skip the download.
        if (!isHiRes) {
            loadHiResGif(parcelUuid, stickerUri, hiResUrl)
        }
        return createVisualTypedEffect(drawable, startOnTimelineMs.toInt(), effectDurationMs.toInt())
    }

    // Adds a text object and returns its timed effect without adding it to the repository. z is
    // the timeline index.
    private fun putTextEffect(
        id: ParcelUuid,
        bitmap: Bitmap,
        appearanceParams: TextOnVideoAppearanceParams,
        coordinatesParams: ObjectEffectCoordinatesParams,
        startPosMs: Long,
        durationMs: Long,
        z: Int,
        createdAtMs: Long
    ): VisualTimedEffect {
        val rect = RectParams()
        val visualEffect = VideoEffectsHelper.createTextEffect(id.uuid, bitmap, rect)
        val objectEffect = ObjectEffect.TextEffect(
            id,
            startPosMs,
            durationMs,
            z,
            coordinatesParams,
            createdAtMs,
            appearanceParams,
            bitmap,
            false
        )
        rect.setCoordinates(
            coordinatesParams.x,
            coordinatesParams.y,
            coordinatesParams.width,
            coordinatesParams.height,
            coordinatesParams.scale,
            coordinatesParams.rotation,
            transformationMatrix
        )
        objectsEffectsData.value = objectsEffectsData.value?.plus(objectEffect) ?: setOf(objectEffect)
        return createVisualTypedEffect(visualEffect, startPosMs.toInt(), durationMs.toInt())
    }

    /**
     * Removes all object effects except interaction effects.
     */
    internal fun removeAllObjectEffects() {
        // Interaction effects are skipped, and passing false keeps the other effects' files on
        // disk.
        objectsEffectsData.value
            .orEmpty()
            .filterNot { it is ObjectEffect.InteractionEffect }
            .forEach { removeObjectEffect(it, false) }
    }

    // The music volume is reported only while the audio player is playing, otherwise as 0,
    // converted to the user scale. The music counts as available only when a working sound exists
    // and is playing.
    private fun requestRecommendedSoundsVolume() {
        val provide = advancedAudioVolumeParamsProvider.provide(currentVideoRecordRanges)
        _recommendedSoundsVolume.value = AdvancedAudioVolumeParams(
            provide.originalVolume,
            provide.originalAvailable,
            (if (isAudioPlayerPlaying.value == true) appliedRecommendedSound?.volume ?: 0f else 0f).asUserAudioVolume(),
            appliedRecommendedSound != null && isAudioPlayerPlaying.value == true
        )
    }

    // Clears the repository and all histories, deletes the object effects' files while the set
    // still lists them, then posts an empty set and an empty history and resets the last LUT.
    internal fun resetEffects() {
        effectsRepository.resetEffects()
        timeEffectsHistoryStack.clear()
        visualEffectsHistoryStack.clear()
        maskEffectsHistoryStack.clear()
        objectsEffectsData.value?.let {
            it.forEach(::deleteEffectFile)
        }
        objectsEffectsData.postValue(emptySet())
        effectHistoryData.postValue(Stack())
        arEffectHandler.resetLastLutEffect()
    }

    private fun resetLastColorEffect() {
        arEffectHandler.resetLastLutEffect()
    }

    // Restoration runs on IO; the block receives this view model.
    private fun restoreEffects() = viewModelScope.launch(CoroutineDispatcherProvider.IO) {
        restoreEffectsBlock(this@EditorViewModel)
    }

    // Resumes from 0 or from the last reported position. For example, at position 4200 the video
    // seeks to 4200 and, unless the user paused the sound, the audio seeks to 4200 plus its start
    // offset.
    private fun restorePlayback(fromBeginning: Boolean) {
        val startAtMs = if (fromBeginning) 0 else editorPositionUpdateData.value ?: 0
        videoPlayer?.seekTo(startAtMs)
        videoPlayer?.play(true)
        playState.value = PlayState.PLAYING
        if (!audioPausedByUser) {
            playRecommendedSoundAndSeekTo(startAtMs.toLong())
        }
    }

    // Reads the bitmap on IO, then restores it as a caption or a plain text effect depending on
    // its appearance. The timed effect is returned without being added to the repository.
    internal suspend fun restoreTextEffect(param: SerializableObjectEffectParams.Text): VisualTimedEffect {
        val bitmap = withContext(CoroutineDispatcherProvider.IO) {
            sessionHelper.getTextBitmap(param.bitmapUri)
        }
        return if (param.appearanceParams.isCaptionEffect) {
            param.run {
                putCaptionsEffect(
                    uuid,
                    bitmap,
                    appearanceParams,
                    coordinatesParams,
                    startOnTimelineMs,
                    effectDurationMs,
                    timelineIndex,
                    creationTimestampMs
                )
            }
        } else {
            param.run {
                putTextEffect(
                    uuid,
                    bitmap,
                    appearanceParams,
                    coordinatesParams,
                    startOnTimelineMs,
                    effectDurationMs,
                    timelineIndex,
                    creationTimestampMs
                )
            }
        }
    }

    // Compares the lists pairwise over all properties of T; URIs are compared by their last path segment.
    private inline fun <reified T : SerializableEffectParams> List<T>.sameAs(other: List<T>) =
        size == other.size && zip(other).all { (o1, o2) ->
            T::class.memberProperties.all {
                // Reflection reads every member property of T, so a new field in the params class
                // takes part in the comparison automatically.
                val p1 = it.get(o1)
                val p2 = it.get(o2)
                if (p1 is Uri && p2 is Uri) {
                    p1.lastPathSegment == p2.lastPathSegment
                } else {
                    p1 == p2
                }
            }
        }

    // Keeps a parent copy of the current draft for later change checks. The copy is stored without
    // a parent, the current draft gets the copy as its parent, and the session's parent effects
    // are written while the copy is current. Then the current draft is restored with a flag saying
    // whether its preview file is empty.
    internal fun saveCurrentDraft(): Draft {
        launchDraftSavingNotifyJob()
        val updated = draftManager.copy()
        draftManager.update(updated.copy(parent = null))
        // Throws if there is no current draft.
        val current = draftManager.current.value!!
        draftManager.update(current.copy(parent = updated))
        draftManager.setCurrentDraft(updated)
        sessionProvider.updateParentEffects(parentSessionParamsFile = sessionHelper.sessionParamsFile)
        draftManager.setCurrentDraft(
            current,
            try {
                current.preview.uri.toFile().isEmpty()
            } catch (e: IllegalArgumentException) {
                // A preview uri that is not a file uri makes toFile throw, and it then counts as
                // empty.
                true
            }
        )
        // Saving finished inside the 300 ms window cancels the timer, so DraftSaving never
        // flickers.
        draftWaitSavingJob?.cancel()
        _waitingState.value = WaitingState.DraftSaved
        return updated
    }

    // Builds the snapshot inside the serializer's block on IO and calls onDone on Main after the
    // write. When serialization is disabled, onDone is not called either.
    internal fun serializeAllEffects(onDone: () -> Unit = {}) {
        if (!effectsSerializationEnabled) {
            return
        }

        viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            SessionJsonSerializer.serializeEditorEffects(
                sessionHelper.sessionParamsFile,
            ) {
                // Music effects are prepared by the helper before being written.
                val musicEffects = effectsRepository.musicEffects
                    .let(SessionJsonSerializerHelper::prepareMusicEffectsForSerialization)
                val objectEffects = objectsEffectsData.value
                    .let { effects ->
                        if (isEffectRestorationInProgress.get() && serializedEffects != null) {
                            // Restoration still in progress: keep the previously serialized ones
                            serializedEffects?.objectEffects ?: emptyList()
                        } else {
                            SessionJsonSerializerHelper
                                .prepareObjectEffectsForSerialization(
                                    effects ?: emptySet(),
                                    sessionHelper
                                )
                        }
                    }
                // The timed effect stack is written whole; the AutoCut stack is written separately
                // below.
                val timeEffects = effectsRepository.effects
                    .let(SessionJsonSerializerHelper::prepareTimedEffectsForSerialization)
                val autocutStack = effectsRepository.effects.autocutStack
                    .let(SessionJsonSerializerHelper::prepareTimedEffectForSerialization)
                    .let(::SerializableAutoCutEffectsParams)
                // The color is saved by the name of the last LUT effect.
                val colorParams = SerializableColorParams(arEffectHandler.lastLutEffect.name)
                val additionalAudioVolume = effectsRepository.additionalAudioVolume
                val originalVideoVolume = effectsRepository.originalVideoVolume
                SessionJsonSerializer.SerializedEditorEffects(
                    colorParams,
                    originalVideoVolume,
                    additionalAudioVolume,
                    musicEffects,
                    objectEffects,
                    timeEffects,
                    autocutStack
                )
            }
            withContext(CoroutineDispatcherProvider.main) {
                onDone()
            }
        }
    }

    // Writes only this object effect to the session file. Nothing is written when the helper
    // cannot prepare it.
    private fun serializeEffect(effect: ObjectEffect) {
        viewModelScope.launch(
            CoroutineDispatcherProvider.IO,
            block = {
                val sessionParamsFile = sessionHelper.sessionParamsFile
                SessionJsonSerializerHelper
                    .prepareObjectEffectForSerialization(
                        effect,
                        sessionHelper
                    )?.let {
                        SessionJsonSerializer.serializeObjectEffect(
                            sessionParamsFile,
                            it,
                        )
                    }
            }
        )
    }

    // Export gets copies of the music effects and a deepCopy of the effect stack, so edits made
    // after this point do not change the export. Every music effect must be an EditorMusicEffect
    // or the cast throws.
    internal fun setExportParams(videoRangeList: VideoRangeList) {
        // Duplicate music effects for export params.
        val copiedEffects = effectsRepository.musicEffects.map { (it as EditorMusicEffect).copy() }

        exportParamsHolder.exportTaskParams =
            ExportTaskParams(
                videoRanges = videoRangeList,
                effects = effectsRepository.effects.deepCopy(),
                musicEffects = copiedEffects,
                videoVolume = effectsRepository.originalVideoVolume,
                coverFrameSize = preferredVideoSize,
                aspect = getAspectRatio(),
            )
    }

    private fun setMusicEffect(musicEffects: List<MusicEffect>) {
        videoPlayer?.setMusicEffects(musicEffects)
    }

    internal fun shouldUpdateCurrentDraft() = draftManager.isCurrentDraftInEdit()

    // Orders by start, then duration, then the three comparators, so the pairwise comparison in
    // containsDraftChanges lines up matching effects.
    private fun List<SerializableTimedEffectParams>.sorted(): List<SerializableTimedEffectParams> {
        return sortedWith(compareBy({ it.startOnTimelineMs }, { it.effectDurationMs }, SortByType, SortByDrawableClassName, SortByAdditionalInfo))
    }

    // Prepares the track and loops the range from start to start plus duration. For example, start
    // 2000 with duration 15000 loops 2000 to 17000.
    private fun startPlayback(
        musicEffect: EditorMusicEffect,
        startPlaybackMs: Long = 0,
        durationMs: Long,
    ) {
        audioPlayer.prepareTrack(musicEffect.sourceUri)
        this.startPlaybackMs = startPlaybackMs
        endPlaybackMs = startPlaybackMs + durationMs
        audioPlayer.playRangeInLoop(this.startPlaybackMs, this.endPlaybackMs)
        isAudioPlayerPlaying.postValue(true)
    }

    // Ends the held effect at the current position, clamped to at least 0, and saves it in the
    // repository. Speed effects are turned back on and the held id is cleared even when the effect
    // is not found.
    internal fun stopApplyingEffectInternal(id: UUID) {
        effectsRepository.findEffect(id)?.let { effect ->
            val currentPos = max(
                a = editorPositionUpdateData.value ?: 0,
                b = 0
            )
            val time = durationHelper.getTimeBundleFromTotalPosition(currentPos)
            effect.setEnd(time, currentPos)
            effectsRepository.updateEffect(effect)
        }
        videoPlayer?.enableSpeedEffects(true)
        editorApplyingEffect.value = null
    }

    private fun stopVideoThumbsThread() {
        thumbsCollectorHandler?.stopCollection()
    }

    // Builds EditorMusicEffects from saved params. The equalizer is matched by filter graph and is
    // null when none matches.
    internal fun List<SerializableMusicEffectParams>.toEditorMusicEffect(): List<EditorMusicEffect> {
        return mutableListOf<EditorMusicEffect>().apply {
            this@toEditorMusicEffect.forEach { musicParams ->
                with(musicParams) {
                    val equalizerEffect = editorEffects.equalizer.firstOrNull { it.provide().filterGraph == equalizerEffectFilter }?.provide()
                    add(
                        EditorMusicEffect(
                            uuid,
                            sourceUri,
                            effectDurationMs,
                            startOnSourceMs,
                            startOnTimelineMs,
                            volume,
                            timelineIndex,
                            playUri,
                            normalSpeedEffectDurationMs,
                            equalizerEffect,
                            fadeEffect,
                            sourceTitle,
                            sourceDurationMs,
                            null,
                            type,
                            sourceArtist,
                            initialUri,
                            coverUrl,
                            sourceTrackUrl,
                            subtitle
                        )
                    )
                }
            }
        }
    }

    // If the sound is playing, it is stopped and marked as paused by the user, and the video
    // restarts. Otherwise the mark is cleared and the sound starts.
    private fun toggleAudioPlayerPlay() {
        if (isAudioPlayerPlaying.value == true) {
            audioPausedByUser = true
            pauseAudio()
            restartVideo()
        } else {
            audioPausedByUser = false
            playRecommendedSoundFromCurrentPosition()
        }
    }

    // Applies the same before and after coordinates to every caption, then publishes the set even
    // if none changed. The flag decides serialization.
    private fun updateCaptionsEffectCoordinates(
        beforeChangeParams: ObjectEffectCoordinatesParams,
        afterChangeParams: ObjectEffectCoordinatesParams,
        isMove: Boolean
    ) {
        val updatedSet = objectsEffectsData.value?.toMutableSet() ?: mutableSetOf()
        objectsEffectsData.value?.filter { it.isCaptionEffect }?.forEach {
            changeCoordinatesOfCaptionEffectAndSerialize(
                beforeChangeParams,
                it as ObjectEffect.TextEffect,
                updatedSet,
                afterChangeParams,
                isMove
            )
        }
        objectsEffectsData.value = updatedSet
    }

    // When the current draft has a parent, the link is cleared, the parent draft is deleted, and a
    // fresh parent copy is saved. Without a parent, the draft is returned unchanged.
    internal fun updateCurrentDraft(): Draft {
        val currentDraft = draftManager.current.value
        currentDraft.parent?.let { parent ->
            draftManager.update(currentDraft.copy(parent = null))
            draftManager.delete(parent)
            return saveCurrentDraft()
        }
        return currentDraft
    }

    // Only drawables that reload their mask are touched: a reload is requested and the effect is
    // saved again. Other drawables are left alone.
    private fun updateInRepository(effect: ObjectEffect.BlurEffect) {
        val timedEffect = effectsRepository.findEffect(effect.uuid.uuid) ?: return
        if (timedEffect.drawable !is MaskReloader) {
            return
        }
        (timedEffect.drawable as MaskReloader).requestMaskReload()
        effectsRepository.updateEffect(timedEffect)
    }

    // Passes the effect's bitmap, coordinates and shape to drawBlurMask after its coordinates
    // change.
    private fun updateMaskBitmap(effect: ObjectEffect.BlurEffect) {
        drawBlurMask(effect.maskBitmap, effect.coordinatesParams, effect.type)
    }

    fun applyInteractionEffect(interactionType: InteractionOnVideoType) {
        interactionOnVideoJustAdded.value = Event(interactionType)
    }

    // The blocks are cleared first, so the UI empties until the new ones are calculated.
    fun calculateWaveBlocks(totalCount: Int) {
        _waveBlocks.value = emptyList()
        viewModelScope.launch {
            WaveBlocksCalculation(this@EditorViewModel, totalCount)()
        }
    }

    // Reverses the open tab's actions: type 10 marks an added effect, which is removed again, and
    // type 11 marks a removed effect, which is put back. Nothing happens without a helper.
    fun cancelAppliedEffects() {
        val effects = actionEffectsHelper?.cancel() ?: return
        effects.forEach {
            when (it.type) {
                // the effect was added: take it out again
                10 -> {
                    effectsRepository.removeEffect(it.effect.uuid)
                    ifMask(it.effect) { maskDrawable ->
                        arEffectHandler.dispatchExternalAnalyticsMaskEvent(
                            "mask_canceled",
                            maskDrawable.name
                        )
                    }
                }
                // the effect was removed: put it back into the repository
                11 -> {
                    findEffectToRestore(it.effect.uuid) { effect ->
                        effectsRepository.addEffect(effect)
                    }
                }
            }
        }
    }

    // Replaces a text effect with a copy under a new id. The old timed effect and file are
    // removed, and the bitmap is saved under the new id. A new drawable is then built and added,
    // and the set is published.
    fun changeTextEffect(effect: ObjectEffect.TextEffect) {
        val updatedSet = objectsEffectsData.value?.toMutableSet() ?: mutableSetOf()
        effectsRepository.removeEffect(effect.uuid.uuid)
        updatedSet.remove(effect)

        deleteEffectFile(effect)
        val id = UUID.randomUUID()
        val rectParams = RectParams()
        val visualEffect = VideoEffectsHelper.createTextEffect(
            id,
            effect.bitmap,
            rectParams
        )
        val newChangedEffect = effect.copy(uuid = ParcelUuid(id), creationTimestampMs = System.currentTimeMillis())
        with(sessionHelper) {
            saveTextBitmap(newChangedEffect.uuid, newChangedEffect.bitmap, true)
        }
        rectParams.setCoordinates(
            newChangedEffect.coordinatesParams.x,
            newChangedEffect.coordinatesParams.y,
            newChangedEffect.coordinatesParams.width,
            newChangedEffect.coordinatesParams.height,
            newChangedEffect.coordinatesParams.scale,
            newChangedEffect.coordinatesParams.rotation,
            transformationMatrix
        )

        updatedSet.add(newChangedEffect)
        effectsRepository.addEffect(
            createVisualTypedEffect(
                visualEffect,
                newChangedEffect.startOnTimelineMs.toInt(),
                newChangedEffect.effectDurationMs.toInt()
            )
        )
        objectsEffectsData.value = updatedSet
    }

    // The stored job lets shouldClearData skip a second clear while this one is pending.
    fun clearCurrentSession() {
        clearDataJob = viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            ClearCurrentSessionCoroutine(this@EditorViewModel)()
        }
    }

    fun clearCurrentSessionAutoCut() {
        clearDataJob = viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            ClearCurrentSessionAutoCutCoroutine(this@EditorViewModel)()
        }
    }

    // The saving overlay timer starts only for a successful save. The close itself runs on IO.
    fun closeDraft(isSavedSuccessfully: Boolean) {
        if (isSavedSuccessfully) {
            launchDraftSavingNotifyJob()
        }
        closeDraftJob = viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            launchCloseDraft(isSavedSuccessfully)
        }
    }

    fun containsAutoCutEffects(): Boolean {
        return effectsRepository.containsAutoCutEffects()
    }

    fun containsChanges(): Boolean {
        return containEffects()
    }

    // Returns true when there is no parent snapshot. Otherwise it compares color name ignoring
    // case, video volume, and music, object and visual effects property by property.
    // parentObjectEffects is null only when color or volume differ, and the earlier operands of
    // the chain are then already true, so the !! is never reached in that case.
    fun containsDraftChanges(): Boolean {
        val parent = sessionProvider.getCurrentSession().parentEffects

        val currentMusicEffects =
            SessionJsonSerializerHelper.prepareMusicEffectsForSerialization(effectsRepository.musicEffects)
        val currentObjectEffects = SessionJsonSerializerHelper.prepareObjectEffectsForSerialization(
            objectsEffectsData.value ?: emptySet(),
            sessionHelper
        ).sortedWith(ContainsDraftChangesComparator())
        val currentVisualEffects =
            SessionJsonSerializerHelper.prepareTimedEffectsForSerialization(effectsRepository.effects)

        // Effects are compared property by property; uris count as equal when their last path segments match
        return if (parent != null) {
            // A parent without a color gives null, which never equals the LUT name, so it counts
            // as changed.
            val isColorChanged = parent.color?.title?.lowercase() != arEffectHandler.lastLutEffect.name.lowercase()
            val parentObjectEffects = if (!isColorChanged && parent.videoVolume == effectsRepository.originalVideoVolume) {
                parent.objectEffects
            } else null
            isColorChanged || parent.videoVolume != effectsRepository.originalVideoVolume
                    || !(parent.musicEffects.size == currentMusicEffects.size &&
                    parent.musicEffects.zip(currentMusicEffects).all { (first, second) ->
                        SerializableMusicEffectParams::class.memberProperties.all { property ->
                            val left = property.get(first)
                            val right = property.get(second)
                            if (left is Uri && right is Uri) {
                                left.lastPathSegment == right.lastPathSegment
                            } else {
                                left == right
                            }
                        }
                    }) || !(parentObjectEffects!!.sortedWith(ContainsDraftChangesParentComparator()).let { sortedParentObjectEffects ->
                sortedParentObjectEffects.size == currentObjectEffects.size &&
                        sortedParentObjectEffects.zip(currentObjectEffects).all { (first, second) ->
                            SerializableObjectEffectParams::class.memberProperties.all { property ->
                                val left = property.get(first)
                                val right = property.get(second)
                                if (left is Uri && right is Uri) {
                                    left.lastPathSegment == right.lastPathSegment
                                } else {
                                    left == right
                                }
                            }
                        }
            }) || !(parent.visualEffects.sorted().let { sortedParentVisualEffects ->
                val sortedCurrentVisualEffects = currentVisualEffects.sorted()
                sortedParentVisualEffects.size == sortedCurrentVisualEffects.size &&
                        sortedParentVisualEffects.zip(sortedCurrentVisualEffects).all { (first, second) ->
                            SerializableTimedEffectParams::class.memberProperties.all { property ->
                                val left = property.get(first)
                                val right = property.get(second)
                                if (left is Uri && right is Uri) {
                                    left.lastPathSegment == right.lastPathSegment
                                } else {
                                    left == right
                                }
                            }
                        }
            })
        } else true
    }

    // False when no effect tab helper exists.
    fun containsVisualOrTimeEffectChanges(): Boolean {
        return actionEffectsHelper?.containsChanges() ?: false
    }

    fun deleteCurrentAutoCutTrack() {
        restartVideo()
        autoCutMusicHelper.deleteCurrentTrack()
    }

    // Drops the working sound and its download and puts back the repository music and the original
    // volume on a prepared player, then restarts the video.
    fun discardRecommendedSound() {
        viewModelScope.launch {
            launchDiscardRecommendedSound()
        }
        pauseAudio()
        appliedRecommendedSound = null
        autoCutMusicHelper.cancelTrackDownloading()
        cancelCollectionOfDownloadingState()
        if (videoPlayer?.isPrepared == true) {
            setMusicEffect(effectsRepository.musicEffects)
            setOriginalVideoVolume(startOriginalVideoVolume)
        }
        restartVideo()
    }

    fun findObjectEffectByUuid(uuid: ParcelUuid): ObjectEffect? {
        return objectsEffectsData.value?.find { it.uuid == uuid }
    }

    // Captions move as a group from the effect's old coordinates to the new ones. The third
    // argument is passed on as the flag that decides whether the change is committed.
    fun endUpdateObjectEffectCoordinates(
        effect: ObjectEffect,
        coordinatesParams: ObjectEffectCoordinatesParams,
        rotation: Boolean
    ) {
        if (effect.isCaptionEffect) {
            updateCaptionsEffectCoordinates(effect.coordinatesParams, coordinatesParams, rotation)
        } else {
            updateObjectEffectCoordinates(effect, coordinatesParams, rotation)
        }
    }

    val aspectSetting: AspectSettings?
        get() = sessionHelper.getAspectSettings()

    // Thumbnails use the fixed ratio from the provider or the video's own ratio.
    val thumbAspect: Float
        get() {
            return when (val aspect = thumbAspectProvider.provide()) {
            is ThumbAspect.Fixed -> aspect.aspectRatio
            is ThumbAspect.ByVideo -> getAspectRatio()
        }.aspect.toFloat()
    }

    // Recomputed on every read from the optimal editor size and the current aspect ratio.
    val preferredVideoSize: Size
        get() {
        return mediaSizeResolver.resolveSize(
            mediaResolutionProvider.provideOptimalEditorVideoSize(),
            getAspectRatio()
        )
    }

    // AutoCut needs the license, no PiP and the configuration flag.
    val supportsAutoCut: Boolean
        get() {
        return FenriroLicenseManager.getLicense().supportsAutoCut && !isPipApplied && autoCutConfigured
    }

    /**
     * Get formatted [EditorConfig]
     */
    val formattedConfig: String
        get() = with(editorConfig) {
        "EditorConfig {" +
                "\n        minTotalVideoDurationMs: $minTotalVideoDurationMs" +
                "\n        maxTotalVideoDurationMs: $maxTotalVideoDurationMs" +
                "\n        trimmerMaxVideoSources: $maxMediaSources" +
                "\n        trimmerMinSourceVideoDurationMs: $trimmerMinSourceVideoDurationMs" +
                "\n        slideShowSourceVideoDurationMs: $slideShowSourceVideoDurationMs" +
                "\n        editorSupportsTimeEffects: $editorSupportsTimeEffects" +
                "\n        editorSupportsVisualEffects: $editorSupportsVisualEffects" +
                "\n        editorSupportsMusicMixer: $editorSupportsMusicMixer" +
                "\n        editorFenriroColorEffectsAssetsPath: $editorFenriroColorEffectsAssetsPath" +
                "\n        textOnVideoMaxSymbols: $textOnVideoMaxSymbols" +
                "\n        hasQuestionOnVideo: $supportsInteractionQuestion" +
                "\n        hasQuizOnVideo: $supportsInteractionQuiz" +
                "\n        hasInterestOnVideo: $supportsInteractionInterest" +
                "\n        hasPollOnVideo: $supportsInteractionPoll" +
                "\n}"
    }

    // Bitmaps from all ranges are flattened into one list in the map's iteration order. tryEmit
    // cannot fail thanks to DROP_OLDEST.
    override fun handleThumbnails(data: Map<ParcelUuid, List<Bitmap>>) {
        _thumbnailsBitmapData.tryEmit(data.values.flatten())
    }

    fun handleTrack(
        hostFragment: WeakReference<Fragment>,
        intent: Intent,
        block: (TrackData) -> Unit
    ) {
        musicTrackProvider.handleResult(hostFragment, intent, block)
    }

    // Builds one TrackData per applied editor music effect, filtered by type when one is given.
    // The last two values are the source offset and offset plus length, for example 1000 and 6000
    // for a 5000 ms effect starting at 1000.
    fun getMusicTrackData(type: MusicEffectType?): List<TrackData> {
        var effects = appliedMusicEffects.filterIsInstance<EditorMusicEffect>()
        if (type != null) {
            effects = effects.filter { it.type == type }
        }
        return effects.map { effect ->
            TrackData(
                effect.uuid.uuid,
                effect.sourceTitle,
                effect.sourceUri,
                effect.sourceArtist,
                effect.startOnSourceMs,
                effect.startOnSourceMs + effect.effectDurationMs
            )
        }
    }

    // Effect type codes: 1001 - mask, 2001 - visual, 2002 - time effects
    fun handleAppliedEffects(
        effectType: Int,
        history: Stack<ArrayList<TimeLineEntryPosition>>
    ) {
        when (effectType) {
            KEY_MASK_EFF -> maskEffectsHistoryStack = history
            KEY_VISUAL_EFF -> visualEffectsHistoryStack = history
            KEY_TIME_EFFECTS -> timeEffectsHistoryStack = history
        }
        if (!isEffectRestorationInProgress.get()) {
            val isColorEffectsApplied = effectsRepository.containsColorEffect()
            val isFilterApplied = effectsRepository.containsVisualEffect()
            val isTimeEffectsApplied = effectsRepository.containsTimeEffect()
            val isAudioApplied = appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged()
            val isTextApplied = effectsRepository.containsTextEffect()
            val isStickersApplied = effectsRepository.containsStickerEffect()
            val isInteractionApplied = containsInteractionEffect()
            val isMaskApplied = effectsRepository.containsMaskEffect()
            val isBlurApplied = effectsRepository.containsBlurEffect()
            val isCaptionsApplied = effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects()
            val isAutoCutApplied = containsAutoCutEffects()
            val canShowCaptions = canShowCaptions
            appliedEffectsStateData.postValue(
                AppliedEffectsState(
                    isColorEffectsApplied,
                    isTimeEffectsApplied,
                    isFilterApplied,
                    isMaskApplied,
                    isAudioApplied,
                    isTextApplied,
                    isStickersApplied,
                    isInteractionApplied,
                    isBlurApplied,
                    isCaptionsApplied,
                    isAutoCutApplied,
                    canShowCaptions
                )
            )
        }
    }

    // Tapping a downloaded track while sound plays resets its offset and volume and then stops it;
    // tapping it while silent starts it. Tapping a Default track stops the sound and starts
    // downloading it, and any other state is ignored.
    fun handleAutoCutTrackClicked(autoCutTrackWithState: AutoCutTrackWithState) {
        when (autoCutTrackWithState.downloadingState) {
            is AutoCutDownloadState.Done -> {
                if (isAudioPlayerPlaying.value == true) {
                    appliedRecommendedSound = appliedRecommendedSound?.copy(
                        startOnSourceMs = 0L,
                        volume = 1.0f
                    )
                    calculateAdjustTrackData()
                }
                toggleAudioPlayerPlay()
            }
            is AutoCutDownloadState.Default -> {
                pauseAudio()
                audioPausedByUser = false
                autoCutMusicHelper.downloadTrack(
                    viewModelScope,
                    autoCutTrackWithState.autoCutTrack.id,
                    autoCutTrackWithState.autoCutTrack.trackUrl
                )
            }
            else -> Unit
        }
    }

    // The download runs on viewModelScope's default dispatcher.
    fun downloadEffect(effect: Effect) {
        viewModelScope.launch(EmptyCoroutineContext) {
            launchDownloadEffect(effect)
        }
    }

    fun isDraftSaving() = waitingState.value == WaitingState.DraftSaving

    fun isEffectsLoading() = waitingState.value == WaitingState.EffectsLoading

    fun isDraftsMode() = sessionProvider.getCurrentSession().isDraftsMode.value

    fun isRecommendedSoundControlsEnable(): LiveData<Boolean> = _isRecommendedSoundControlsEnable

    // Fonts are read on IO and published on the main thread.
    fun loadTextFonts() {
        viewModelScope.launch {
            val fonts = withContext(CoroutineDispatcherProvider.IO) {
                typefaceProvider.textOnVideoTypefaceResources
            }

            textFontsData.value = fonts
        }
    }

    // Stops any earlier collection and requests thumbnails for every range over the total
    // duration. If the cache returns no handler, nothing is requested.
    fun loadThumbs(params: ThumbnailsView.ThumbParams, videoRanges: List<VideoRecordRange>) {
        stopVideoThumbsThread()

        val totalDuration = durationHelper.totalDuration
        val thumbsConfig = ThumbRequestParams.ThumbsConfig(
            params.imageWidth,
            params.imageHeight,
            params.numPerScreen.toInt(),
            totalDuration.toLong()
        )
        val videoParams = videoRanges.map {
            ThumbRequestParams.ThumbVideoRequestParams(
                uuid = it.mediaId,
                uri = it.sourceUri,
                videoTimeRangeMs = LongRange(it.playFromMs, it.playToMs),
                rotation = it.rotation,
            )
        }

        val requestParams = ThumbRequestParams(thumbsConfig, videoParams)
        val handler = thumbCollectorsCache.getCollectorHandler(TAG, thumbsMessageHandler)
        thumbsCollectorHandler = handler
        handler?.sendRequestParams(requestParams)
        thumbsCollectorHandler?.sendCollectAll()
    }

    // Marks the state PAUSED even when there is no player.
    fun pauseVideo() {
        videoPlayer?.pause()
        playState.value = PlayState.PAUSED
    }

    // Uses PLAYING_ALONG_WITH_EFFECT, which togglePlay and prepareStartEffect expect during effect
    // work.
    fun playVideo() {
        videoPlayer?.play(true)
        playState.value = PlayState.PLAYING_ALONG_WITH_EFFECT
    }

    // Gets a player for the preferred size and, if it is prepared, gives it the ranges, effects,
    // music, callbacks and surface, then sets up durations. An unprepared player yields an Init
    // error and no callbacks.
    fun onOpen(surfaceHolder: SurfaceHolder, videoRanges: List<VideoRecordRange>) {
        currentVideoRecordRanges = videoRanges
        isPipApplied = videoRanges.isPipApplied()
        Log.d(TAG, "Open editor : $videoRanges")
        effectsRepository.prepare()
        prepareInitialCaptions(videoRanges)

        // The field is assigned even when the player is not prepared.
        val videoPlayer = videoPlayerProvider.getInstance(preferredVideoSize).also { videoPlayer = it }
        if (videoPlayer.isPrepared) {
            // Ranges get the additional source volume saved in the session file before the player
            // sees them.
            val videoRanges = syncVideoRangesAndVolume(videoRanges)

            videoPlayer.enableObjectEffects(false)
            videoPlayer.setScaleType(playerScaleType)
            videoPlayer.setCallback(videoPlayerCallback)
            videoPlayer.setSurfaceHolder(surfaceHolder)
            videoPlayer.setVideoRanges(videoRanges, 0)
            videoPlayer.setEffects(effectsRepository.effects)
            videoPlayer.setMusicEffects(effectsRepository.musicEffects.toList())
            videoPlayer.setMaskEffectsListener(maskEffectsListener)

            effectsRepository.addEffectsCallback(onEffectsChangedCallback)
            effectsRepository.addMusicEffectsCallback(onMusicEffectsChangedCallback)

            durationHelper.setVideoRanges(videoRanges)
            val totalDuration = videoRanges.calculateDuration()
            editorTotalDurationData.value = totalDuration.toInt()
        } else {
            playerExceptionData.value = Event(PlaybackError.Init)
        }
    }

    // Reattaches a player without syncing volume or recomputing durations, so the values from
    // onOpen stay in use.
    fun onReOpen(surfaceHolder: SurfaceHolder, videoRanges: List<VideoRecordRange>) {
        val videoPlayer = videoPlayerProvider.getInstance(preferredVideoSize).also { videoPlayer = it }
        if (videoPlayer.isPrepared) {
            videoPlayer.enableObjectEffects(false)
            videoPlayer.setScaleType(playerScaleType)
            videoPlayer.setCallback(videoPlayerCallback)
            videoPlayer.setSurfaceHolder(surfaceHolder)
            videoPlayer.setVideoRanges(videoRanges, 0)
            videoPlayer.setEffects(effectsRepository.effects)
            videoPlayer.setMusicEffects(effectsRepository.musicEffects.toList())
            videoPlayer.setMaskEffectsListener(maskEffectsListener)

            effectsRepository.addEffectsCallback(onEffectsChangedCallback)
            effectsRepository.addMusicEffectsCallback(onMusicEffectsChangedCallback)
        } else {
            playerExceptionData.value = Event(PlaybackError.Init)
        }
    }

    fun onDetach() {
        // The repository's music is emptied before the flags are read, so the posted state no
        // longer counts that music.
        effectsRepository.musicEffects = emptyList()
        if (!isEffectRestorationInProgress.get()) {
            appliedEffectsStateData.postValue(
                AppliedEffectsState(
                    containsColor = effectsRepository.containsColorEffect(),
                    containsTime = effectsRepository.containsTimeEffect(),
                    containsVisual = effectsRepository.containsVisualEffect(),
                    containsMask = effectsRepository.containsMaskEffect(),
                    containsMusic = (appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged()),
                    containsText = effectsRepository.containsTextEffect(),
                    containsSticker = effectsRepository.containsStickerEffect(),
                    containsInteraction = containsInteractionEffect(),
                    containsBlur = effectsRepository.containsBlurEffect(),
                    containsCaptions = effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
                    containsAutoCutState = containsAutoCutEffects(),
                    showCaptions = canShowCaptions,
                )
            )
        }
        destroyCaptions()
    }

    fun onBack() {
        // Job references are cleared once their work ends, which lets shouldClearData and
        // shouldCloseDraft allow the next call. A job that is already done runs the handler at
        // once.
        clearDataJob?.invokeOnCompletion {
            clearDataJob = null
        }
        closeDraftJob?.invokeOnCompletion {
            closeDraftJob = null
        }

        stopVideoThumbsThread()
    }

    override fun onCleared() {
        // The AR handler is released before the base class clears.
        arEffectHandler.release()
        super.onCleared()
        stopVideoThumbsThread()
    }

    // Stops with NotEnoughSpaceEvent when export would not fit. Otherwise it publishes a dialog or
    // a direct action chosen by the draft config; both paths serialize effects before continuing.
    fun onNext(
        videoRanges: VideoRangeList,
        onActionNext: (skipExport: Boolean, draft: Draft?) -> Unit
    ) {
        if (!hasEnoughSpaceForExport(videoRanges)) {
            actionEventData.value = Event(NotEnoughSpaceEvent)
            return
        }

        // Effects are serialized first; the export params are set once that is done.
        val noDraftAction: (Boolean) -> Unit = { skipExport ->
            serializeAllEffects(OnNextNoDraftExport(this, videoRanges, onActionNext, skipExport))
        }
        // The current draft is updated (or a new one saved) before the export params are set.
        val updateDraftAction: (Boolean) -> Unit = { skipExport ->
            serializeAllEffects(OnNextUpdateDraftExport(this, videoRanges, onActionNext, skipExport))
        }
        // On ENABLED_ASK_TO_SAVE "yes" saves and exports; on ENABLED_ASK_IF_SAVE_NOT_EXPORT "yes"
        // only saves. "No" exports without a draft.
        _nextActionData.value = Event(
            when (val config = draftConfig) {
                DraftConfig.ENABLED_ASK_TO_SAVE -> EditorNextAction.ShowDialog(
                    alertType = draftAlertType(),
                    positiveBlock = OnNextUpdateDraftAndExport(updateDraftAction),
                    negativeBlock = OnNextAskToSaveDeclined(noDraftAction)
                )
                DraftConfig.ENABLED_ASK_IF_SAVE_NOT_EXPORT -> EditorNextAction.ShowDialog(
                    alertType = draftAlertType(),
                    positiveBlock = OnNextUpdateDraftWithConfig(updateDraftAction, config),
                    negativeBlock = OnNextAskIfSaveDeclined(noDraftAction)
                )
                DraftConfig.ENABLED_SAVE_BY_DEFAULT -> EditorNextAction.DoActionNext(
                    OnNextUpdateDraftWithConfig(updateDraftAction, config)
                )
                DraftConfig.DISABLED -> EditorNextAction.DoActionNext(OnNextDraftsDisabled(noDraftAction))
            }
        )
    }

    /**
     * The draft dialog asks to update a draft being edited, or to save a new one.
     */
    private fun draftAlertType(): AlertType =
        if (shouldUpdateCurrentDraft()) DraftAlertType.UPDATE else DraftAlertType.SAVE

    // Both video and sound stop while the library is open.
    fun onMusicLibraryOpened() {
        isMusicLibraryOpened = true
        pauseVideoAndAudio()
    }

    // Playback resumes where it stopped, not from the start.
    fun onMusicLibraryClosed() {
        isMusicLibraryOpened = false
        restorePlayback(false)
    }

    // Used only when the sound is silent: it refreshes the adjust data and restarts the sound.
    fun onAutoCutAdjustSoundSave() {
        if (isAudioPlayerPlaying.value != true) {
            calculateAdjustTrackData()
            playRecommendedSoundFromCurrentPosition()
        }
    }

    // Puts back the offset saved by startAutoCutAdjustSound and plays again.
    fun onAutoCutAdjustSoundDiscard() {
        appliedRecommendedSound = appliedRecommendedSound?.copy(
            startOnSourceMs = previousStartPosition
        )
        calculateAdjustTrackData()
        playRecommendedSoundFromCurrentPosition()
    }

    // isFirstStart is passed on as the flag that makes playback start from 0.
    fun onStart(isFirstStart: Boolean, needRestoreEffects: Boolean) {
        Log.d(TAG, "onStart, needRestoreEffects = $needRestoreEffects")
        effectsSerializationEnabled = true
        viewModelScope.launch {
            onStartRestore(needRestoreEffects, isFirstStart)
        }
    }

    // Prepares AR data, posts the flags, starts restoration if asked, and resumes playback unless
    // the music library is open.
    private suspend fun onStartRestore(
        needRestoreEffects: Boolean,
        restartPlayback: Boolean
    ) {
        arEffectHandler.prepareData()
        if (!isEffectRestorationInProgress.get()) {
            appliedEffectsStateData.postValue(
                AppliedEffectsState(
                    containsColor = effectsRepository.containsColorEffect(),
                    containsVisual = effectsRepository.containsVisualEffect(),
                    containsTime = effectsRepository.containsTimeEffect(),
                    containsMask = effectsRepository.containsMaskEffect(),
                    containsMusic = appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged(),
                    containsText = effectsRepository.containsTextEffect(),
                    containsSticker = effectsRepository.containsStickerEffect(),
                    containsInteraction = containsInteractionEffect(),
                    containsBlur = effectsRepository.containsBlurEffect(),
                    containsCaptions = effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
                    containsAutoCutState = containsAutoCutEffects(),
                    showCaptions = canShowCaptions
                )
            )
        }
        if (needRestoreEffects) {
            restoreEffects()
        }
        if (!isMusicLibraryOpened) {
            restorePlayback(restartPlayback)
        }
    }

    fun onStop() {
        pauseVideoAndAudio()
    }

    // For example, counts 5, 3 and 4 give start indices 0, 5 and 8. With no ranges the map is
    // empty, and with one range it holds only 0.
    override fun handleVideoThumbsMeta(result: ThumbCollectorThread.ResultVideoThumbsMeta) {
        // Calculate starting positions of collected thumbnails first.
        // Cumulative sum of thumbs per each video range, starting from the first one to the last-1,
        // zero for the first element.
        val thumbnailsStartIndex = listOf(0) + result.videoRangesThumbsMeta.dropLast(1)
            .map { it.thumbsCount }.runningReduce { acc, it -> acc + it }
        thumbnailsStartIndices = result.videoRangesThumbsMeta.map { it.uuid }
            .zip(thumbnailsStartIndex).toMap()

        thumbsMetaData.value = result
    }

    // Opening a tab prepares its state: color clears the helper and history, effect tabs load
    // earlier effects and rewind, AutoCut sets up the working sound, and tab 2006 requests the
    // volume values.
    fun prepareEditorEffects(sessionTab: Int) {
        when (sessionTab) {
            EDITOR_EFFECT_TYPE_ID_COLOR -> {
                lastColorEffect = arEffectHandler.lastLutEffect
                actionEffectsHelper = null
                effectHistoryData.value = Stack()
            }

            KEY_MASK_EFF, KEY_VISUAL_EFF, KEY_TIME_EFFECTS -> {
                // Each of these tabs restores the earlier effects of its own effect type
                val effectType = when (sessionTab) {
                    KEY_MASK_EFF -> 4
                    KEY_VISUAL_EFF -> 1
                    else -> 3
                }
                loadPreviousEffects(sessionTab, effectType)
                checkForAppliedEffectsOfType(effectType)
                rewindPlayer()
            }

            EDITOR_EFFECT_TYPE_ID_AUTO_CUT_MUSIC -> {
                _isRecommendedSoundControlsEnable.postValue(true)
                collectDownloadingState()
                // The original volume is remembered so discarding can restore it.
                startOriginalVideoVolume = effectsRepository.originalVideoVolume
                restartVideo()
                // The first applied music effect becomes the working sound, if it is an editor
                // effect.
                appliedRecommendedSound =
                    effectsRepository.musicEffects.firstOrNull() as? EditorMusicEffect
                calculateAdjustTrackData()
                if (videoPlayer != null) {
                    // The player's music is emptied so only the audio player's sound is heard
                    // while choosing.
                    setMusicEffect(emptyList())
                }
                viewModelScope.launch {
                    autoCutMusicHelper.loadMusicTracks()
                }
                playRecommendedSoundFromCurrentPosition()
            }

            2006 -> {
                requestRecommendedSoundsVolume()
            }
        }
    }

    // Returns true and marks play-with-effect only when the position is before the end; it returns
    // false when no duration is known yet.
    fun prepareStartEffect(): Boolean {
        val totalDuration = editorTotalDurationData.value ?: return false
        var isNeedShow: Boolean
        if (totalDuration > (editorPositionUpdateData.value ?: 0)) {
            playState.value = PlayState.PLAYING_ALONG_WITH_EFFECT
            isNeedShow = true
        } else {
            isNeedShow = false
        }
        return isNeedShow
    }

    // Adds a text effect spanning the whole timeline, from 0 to the total duration, at index 0.
    fun putFullRangedTextEffect(
        bitmap: Bitmap, appearanceParams: TextOnVideoAppearanceParams, scale: Float,
        coordinatesParams: ObjectEffectCoordinatesParams
    ) {
        val uuid = ParcelUuid(UUID.randomUUID())
        val startTime: Long = 0
        val endTime = (editorTotalDurationData.value ?: 0).toLong()
        val priority = 0
        effectsRepository.addEffect(
            putTextEffect(
                uuid,
                bitmap,
                appearanceParams,
                coordinatesParams,
                startTime,
                endTime,
                priority,
                System.currentTimeMillis()
            )
        )
    }

    // Adds a centred interaction object over the whole timeline. It is kept only in
    // objectsEffectsData, not in the repository, so the flags are posted here.
    fun putFullRangedInteractionEffect(
        scale: Float,
        rotation: Float,
        bitmap: Bitmap,
        params: InteractionParams
    ) {

        val screenSize = preferredVideoSize
        val coordinatesParams = getCenterEffectCoordinatesParams(
            effectWidth = bitmap.width,
            effectHeight = bitmap.height,
            videoSize = screenSize,
            scale = scale,
            rotation = rotation
        )

        val mat = RectParams()

        val editedEffect = ObjectEffect.InteractionEffect(
            uuid = ParcelUuid(UUID.randomUUID()),
            startOnTimelineMs = 0,
            effectDurationMs = editorTotalDurationData.value?.toLong() ?: 0L,
            timelineIndex = 0,
            coordinatesParams = coordinatesParams,
            params = params,
            bitmap = bitmap
        )
        mat.setCoordinates(
            coordinatesParams.x,
            coordinatesParams.y,
            coordinatesParams.width,
            coordinatesParams.height,
            coordinatesParams.scale,
            coordinatesParams.rotation,
            transformationMatrix
        )

        // modify state
        val newState = objectsEffectsData.value
            ?.plus(editedEffect)
            ?: setOf(editedEffect)
        objectsEffectsData.value = newState

        if (!isEffectRestorationInProgress.get()) {
            appliedEffectsStateData.postValue(
                AppliedEffectsState(
                    effectsRepository.containsColorEffect(),
                    effectsRepository.containsTimeEffect(),
                    effectsRepository.containsVisualEffect(),
                    effectsRepository.containsMaskEffect(),
                    appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged(),
                    effectsRepository.containsTextEffect(),
                    effectsRepository.containsStickerEffect(),
                    containsInteractionEffect(),
                    effectsRepository.containsBlurEffect(),
                    effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
                    containsAutoCutEffects(),
                    canShowCaptions
                )
            )
        }
    }

    // Saves the sticker file, then adds the sticker object and its drawable to the repository over
    // the whole timeline. If saving returns no path, NotEnoughSpaceEvent is raised and nothing is
    // added.
    fun putFullRangedStickerEffect(params: StickerEffectCreationParams) {

        val newState = objectsEffectsData.value
            ?.toMutableSet()
            ?: mutableSetOf()

        val screenSize = preferredVideoSize
        val coordinatesParams = getCenterEffectCoordinatesParams(
            effectWidth = params.width,
            effectHeight = params.height,
            videoSize = screenSize
        )

        val mat = RectParams()

        val id = ParcelUuid(UUID.randomUUID())
        val videoEffectPath = sessionHelper.saveGif(
            id.toString(),
            params.stickerBuffer
        )

        if (videoEffectPath == null) {
            actionEventData.value = Event(NotEnoughSpaceEvent)
            return
        }

        val effectId = id.uuid
        val gifEffect = VideoEffectsHelper.createGifEffect(effectId, videoEffectPath, mat)
        val startTime = 0L
        val endTime = editorTotalDurationData.value?.toLong() ?: 0L
        val screenIndex = 0

        val editedEffect = ObjectEffect.StickerEffect(
            uuid = id,
            startOnTimelineMs = startTime,
            effectDurationMs = endTime,
            timelineIndex = screenIndex,
            coordinatesParams = coordinatesParams,
            creationTimestampMs = System.currentTimeMillis(),
            uri = videoEffectPath,
            isHiRes = false,
            title = params.title,
            hiResUrl = params.hiResUrl
        )
        mat.setCoordinates(
            coordinatesParams.x,
            coordinatesParams.y,
            coordinatesParams.width,
            coordinatesParams.height,
            coordinatesParams.scale,
            coordinatesParams.rotation,
            transformationMatrix
        )

        with(newState) {
            add(editedEffect)
        }

        effectsRepository.addEffect(
            VisualTimedEffect(gifEffect)
        )
        objectsEffectsData.value = newState

        // New stickers are never hi-res, so the hi-res download always starts.
        loadHiResGif(id, videoEffectPath, params.hiResUrl)
    }

    // A still-running LUT job is cancelled, so only the last chosen color is applied. An effect
    // whose uri is empty per isEmpty removes the LUT instead.
    fun putLutEffect(effect: ArEffect) {
        if (putLutJob != null && putLutJob!!.isActive) putLutJob?.cancel()

        if (effect.uri.isEmpty()) {
            removeLutEffect()
        } else {
            putLutJob = viewModelScope.launch(EmptyCoroutineContext) {
                putLutEffectBody(this, effect)
            }
        }
    }

    // Builds the LUT drawable at the preferred video size, adds it to the repository and posts the
    // flags unless a restoration is running.
    private suspend fun putLutEffectBody(
        coroutineScope: CoroutineScope,
        arEffect: ArEffect
    ) {
        val effect = VisualTimedEffect(
            coroutineScope.async {
                VideoEffectsHelper.createLutEffect(
                    pathKey = arEffect.uri,
                    videoSize = preferredVideoSize
                )
            }.await()
        )
        effectsRepository.addEffect(effect)
        if (!isEffectRestorationInProgress.get()) {
            appliedEffectsStateData.postValue(
                AppliedEffectsState(
                    containsColor = effectsRepository.containsColorEffect(),
                    containsVisual = effectsRepository.containsVisualEffect(),
                    containsTime = effectsRepository.containsTimeEffect(),
                    containsMask = effectsRepository.containsMaskEffect(),
                    containsMusic = appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged(),
                    containsText = effectsRepository.containsTextEffect(),
                    containsSticker = effectsRepository.containsStickerEffect(),
                    containsInteraction = containsInteractionEffect(),
                    containsBlur = effectsRepository.containsBlurEffect(),
                    containsCaptions = effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
                    containsAutoCutState = containsAutoCutEffects(),
                    showCaptions = canShowCaptions
                )
            )
        }
    }

    // Changes only the working sound's offset and its label, then pauses both players until the
    // user confirms.
    fun recommendedSoundAdjustingPositionChange(startTime: Long) {
        appliedRecommendedSound = appliedRecommendedSound?.copy(
            startOnSourceMs = startTime
        )
        _adjustTrackDurations.value = AdjustTrackDurations(
            durationFormatter.format(startTime),
            getTotalDurationFormatted()
        )
        pauseVideoAndAudio()
    }

    // Callbacks are removed first, so repository changes no longer reach a player that is being
    // released.
    fun releaseResources(surfaceHolder: SurfaceHolder) {
        effectsRepository.removeEffectsCallback(onEffectsChangedCallback)
        effectsRepository.removeMusicEffectsCallback(onMusicEffectsChangedCallback)
        stopVideoThumbsThread()
        videoPlayer?.clearSurfaceHolder(surfaceHolder)
        videoPlayer?.run {
            videoPlayerProvider.releaseInstance(this)
        }
        videoPlayer = null
    }

    // Only the effect still held by the user can be removed this way.
    fun removeAppliedEffect(effectId: UUID) {
        if (editorApplyingEffect.value == effectId) {
            effectsRepository.removeEffect(effectId)
            editorApplyingEffect.postValue(null)
        }
    }

    // Resets the last color and posts flags only when the repository actually removed a LUT.
    fun removeLutEffect() {
        if (effectsRepository.removeLut()) {
            resetLastColorEffect()
            if (!isEffectRestorationInProgress.get()) {
                appliedEffectsStateData.postValue(
                    AppliedEffectsState(
                        effectsRepository.containsColorEffect(),
                        effectsRepository.containsTimeEffect(),
                        effectsRepository.containsVisualEffect(),
                        effectsRepository.containsMaskEffect(),
                        appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged(),
                        effectsRepository.containsTextEffect(),
                        effectsRepository.containsStickerEffect(),
                        containsInteractionEffect(),
                        effectsRepository.containsBlurEffect(),
                        effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
                        containsAutoCutEffects(),
                        canShowCaptions
                    )
                )
            }
        }
    }

    // Finds the stored effect by id and does nothing if it is absent. Interaction effects only
    // trigger a flag post; others are removed from the repository and, if asked, their file is
    // deleted.
    fun removeObjectEffect(effect: ObjectEffect, removeFile: Boolean) {
        val newState = objectsEffectsData.value
            ?.toMutableSet()
            ?: mutableSetOf()

        newState.remove(
            findObjectEffectByUuid(effect.uuid) ?: return
        )

        objectsEffectsData.value = newState

        if (effect is ObjectEffect.InteractionEffect) {
            if (!isEffectRestorationInProgress.get()) {
                appliedEffectsStateData.postValue(
                    AppliedEffectsState(
                        effectsRepository.containsColorEffect(),
                        effectsRepository.containsTimeEffect(),
                        effectsRepository.containsVisualEffect(),
                        effectsRepository.containsMaskEffect(),
                        appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged(),
                        effectsRepository.containsTextEffect(),
                        effectsRepository.containsStickerEffect(),
                        containsInteractionEffect(),
                        effectsRepository.containsBlurEffect(),
                        effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
                        containsAutoCutEffects(),
                        canShowCaptions
                    )
                )
            }
        } else {
            effectsRepository.removeEffect(effect.uuid.uuid)

            if (removeFile) {
                deleteEffectFile(effect)
            }
        }
    }

    // Asks the track provider for any track type, bounded by the minimum video duration and the
    // current total.
    fun requestTrack(context: Context): ContentFeatureProvider.Result<TrackData>? {
        val arguments = ProvideTrackContract.createBundle(
            type = TrackType.ALL,
            minDuration = editorConfig.minTotalVideoDurationMs,
            videoDuration = editorTotalDurationData.value?.toLong() ?: 0L
        )

        return musicTrackProvider.requestContent(context, arguments)
    }

    fun resetWaitingState() {
        this._waitingState.value = WaitingState.Idle
    }

    // Seeks to 0, plays and marks PLAYING.
    fun restartVideo() {
        videoPlayer?.seekTo(0)
        videoPlayer?.play(true)
        playState.value = PlayState.PLAYING
    }

    // Converts the saved user-scale volumes back to system values. The music volume is applied
    // only when music is available.
    fun restoreRecommendedSoundsVolume() {
        _recommendedSoundsVolume.value?.run {
            setOriginalVideoVolume(originalVolume.asSystemAudioVolume())
            if (additionalAvailable) {
                setMusicTracksVolume(additionalVolume.asSystemAudioVolume())
            }
        }
    }

    @MainThread
    fun saveEffects() {
        serializeAllEffects()
    }

    fun setAdjustStartPosition() {
        playRecommendedSoundFromCurrentPosition()
    }

    // Because pauseAudio uses postValue, the check below still sees the playing flag from before
    // the pause when this runs on the main thread. A playing sound is committed as the only music
    // effect; otherwise the current AutoCut track is deleted.
    fun saveRecommendedSound() {
        viewModelScope.launch {
            saveRecommendedSoundBlock(this@EditorViewModel)
        }
        pauseAudio()

        if (isAudioPlayerPlaying.value == true) {
            appliedRecommendedSound?.let { sound ->
                effectsRepository.musicEffects = listOf(sound)
            }
        } else {
            deleteCurrentAutoCutTrack()
        }
        appliedRecommendedSound = null
        cancelCollectionOfDownloadingState()
    }

    // PAUSED or no state at all decides: only PAUSED starts playback, anything else pauses.
    @MainThread
    fun togglePlay() {
        when (playState.value) {
            PlayState.PAUSED -> playVideo()
            else -> pauseVideo()
        }
    }

    // Seeks to the start and leaves the player paused.
    @MainThread
    fun rewindPlayer() {
        videoPlayer?.seekTo(0)
        pauseVideo()
    }

    /**
     * Creates new [ObjectEffect] with updated coordinates and dimensions
     * and replaces the current one in repository.
     *
     * @param effect - current effect that will be updated
     * @param coordinatesParams - new coordinates and dimensions which should be applied to [effect]
     * @param commitToRepository - `true` if the updated effect should be serialized
     * and published to [objectsEffectsData].
     */
    fun updateObjectEffectCoordinates(
        effect: ObjectEffect,
        coordinatesParams: ObjectEffectCoordinatesParams,
        commitToRepository: Boolean
    ) {
        // Returns early when the repository has no visual drawable for this id.
        val updatedObject = effectsRepository.objectEffects()
            .findEffectByUuid(effect.uuid.uuid)
            ?.drawable as? VisualEffectDrawable
            ?: return

        val renderParams = updatedObject.renderParamsProvider as? RectParams

        val currentEffects = objectsEffectsData.value?.toMutableSet() ?: LinkedHashSet()

        if (renderParams != null) {
            renderParams.setCoordinates(
                coordinatesParams.x,
                coordinatesParams.y,
                coordinatesParams.width,
                coordinatesParams.height,
                coordinatesParams.scale,
                coordinatesParams.rotation,
                transformationMatrix
            )
        }

        // Each subtype gets a copy with the new coordinates; a blur also redraws its mask.
        val newEffect =
            when (effect) {
                is ObjectEffect.TextEffect ->
                    effect.copy(
                        coordinatesParams = coordinatesParams
                    )

                is ObjectEffect.StickerEffect ->
                    effect.copy(
                        coordinatesParams = coordinatesParams
                    )

                is ObjectEffect.InteractionEffect ->
                    effect.copy(
                        coordinatesParams = coordinatesParams
                    )

                is ObjectEffect.BlurEffect -> {
                    effect
                        .copy(
                            coordinatesParams = coordinatesParams
                        )
                        .apply {
                            updateMaskBitmap(this)
                        }
                }
            }

        currentEffects.replace(newEffect)

        // A blur keeps its timed effect and only asks for a mask reload. Other types are removed
        // and re-added around the same drawable.
        if (newEffect is ObjectEffect.BlurEffect) {
            updateInRepository(newEffect)
        } else {
            effectsRepository.removeEffect(effect.uuid.uuid)
            effectsRepository.addEffect(
                createVisualTypedEffect(
                    updatedObject,
                    newEffect.startOnTimelineMs.toInt(),
                    newEffect.effectDurationMs.toInt()
                )
            )
        }

        // Without commit, only the drawable and repository change; the object set and session file
        // stay as they were.
        if (commitToRepository) {
            serializeEffect(newEffect)
            objectsEffectsData.value = currentEffects
        }
    }

    // Marks that the user is dragging the timeline.
    @MainThread
    fun userSeeksTo(timeMs: Int) {
        videoPlayer?.seekTo(timeMs)
        playState.value = PlayState.USER_TRACKING_TIMELINE
    }

    @MainThread
    fun userStartedTrackingTimeline() {
        pauseVideo()
    }

    @MainThread
    fun userStoppedTrackingTimeline() {
        pauseVideo()
    }

    // Starts a timed effect from the current position to the end of the timeline, with speed
    // effects off while it is held. For example, at 3000 ms on a 10000 ms video it spans 3000 to
    // 10000 until stopApplyingEffectInternal trims the end. Drawables that are neither visual nor
    // speed add nothing.
    @MainThread
    fun startApplyingEffect(drawable: EffectDrawable) {

        videoPlayer?.enableSpeedEffects(false)

        val currentTotalPosition = editorPositionUpdateData.value ?: 0

        val startTimeBundle =
            durationHelper.getTimeBundleFromTotalPosition(currentTotalPosition)

        val startTimeTotal = currentTotalPosition

        val endTimeTotal = durationHelper.totalDuration
        val endTimeBundle =
            durationHelper.getTimeBundleFromTotalPosition(durationHelper.totalDuration)

        ifMask(drawable) { mask ->
            arEffectHandler.dispatchExternalAnalyticsMaskEvent(
                "mask_applied",
                mask.name
            )
        }

        val effectToApply = when (drawable) {
            is VisualEffectDrawable -> {
                VisualTimedEffect(effectDrawable = drawable)
            }
            is SpeedEffectDrawable -> {
                SpeedTimedEffect(effectDrawable = drawable)
            }
            else -> null
        }?.apply {
            setStart(startTimeBundle, startTimeTotal)
            setEnd(endTimeBundle, endTimeTotal)
        }

        if (effectToApply != null) {
            actionEffectsHelper?.put(drawable, drawable.type)
            effectsRepository.addEffect(effectToApply)
            editorApplyingEffect.value = effectToApply.provideUuid()
            // Playing with false lets the held effect show as it is applied.
            videoPlayer?.play(false)
            effectsAppliedData.value =
                actionEffectsHelper?.containsAppliedEffects()
                    ?: false
        }
    }

    // Saves the current offset for discard, then plays.
    fun startAutoCutAdjustSound() {
        previousStartPosition = appliedRecommendedSound?.startOnSourceMs ?: 0L
        playRecommendedSoundFromCurrentPosition()
    }

    fun setLutIntensity(value: Float) {
        videoPlayer?.setLutIntensity(value)
    }

    fun setLastLutEffect(checkableEffect: CheckableArEffect) {
        arEffectHandler.toggleLastLutEffect(checkableEffect)
    }

    // Stops at once when the player is finished or idle. Otherwise the id is kept for later. The
    // video pauses either way.
    @MainThread
    fun stopApplyingEffect() {
        val uuid = editorApplyingEffect.value ?: return

        if (playerState.value == PlayerState.FINISHED || playerState.value == PlayerState.IDLE) {
            stopApplyingEffectInternal(uuid)
        } else {
            applyingEffectToStop = uuid
        }
        pauseVideo()
    }

    // Undoes the helper's last action, seeks to the removed effect's start, pauses and removes it
    // from the repository. Nothing happens if the helper returns nothing or the effect is gone.
    fun undoLastEffect() {
        actionEffectsHelper?.let {
            val lastEffectDrawable =
                (it.undo() ?: return@let)
            val lastEffect =
                (effectsRepository.findEffect(lastEffectDrawable.uuid) ?: return@let)

            videoPlayer?.seekTo(lastEffect.startTotal)

            pauseVideo()
            effectsRepository.removeEffect(lastEffectDrawable.uuid)
            effectsAppliedData.value = it.containsAppliedEffects()
            ifMask(lastEffect.drawable) { lastEffectDrawable ->
                arEffectHandler.dispatchExternalAnalyticsMaskEvent(
                    "mask_canceled",
                    lastEffectDrawable.name
                )
            }
        }
    }

    // Updates the player and the repository, so serialization and export use the same volume.
    fun setOriginalVideoVolume(volume: Float) {
        videoPlayer?.setVolume(volume)
        effectsRepository.originalVideoVolume = volume
    }

    // Changes only the working sound and the audio player; the repository keeps its volume until
    // the sound is saved.
    @MainThread
    fun setMusicTracksVolume(volume: Float) {
        appliedRecommendedSound = appliedRecommendedSound?.copy(volume = volume)
        audioPlayer.setVolume(volume)
    }

    // Only ACCEPTABLE tracks go on; an unknown total duration is checked as 0.
    fun validateTrackAndApply(trackData: TrackData) {
        if (trackDataValidator.validateByUri(trackData.localUri, editorTotalDurationData.value?.toLong()
                ?: 0L) == TrackDataValidationResult.ACCEPTABLE
        ) {
            viewModelScope.launch {
                if (!isDraftsMode()) {
                    pauseAudio()
                }
                val isAudioPlayerWasPlaying = isAudioPlayerPlaying.value ?: false

                appliedRecommendedSound = null

                cancelCollectionOfDownloadingState()

                isAudioPlayerPlaying.value = isAudioPlayerWasPlaying

                publishTrackToAutoCut(trackData)
            }
        }
    }

    // Puts the library track first as Done. Older library tracks and any duplicate id are dropped,
    // and the rest are reset. For example, library A, B and Done C plus a new D give D Done, B
    // Default and C Default.
    private suspend fun publishTrackToAutoCut(trackData: TrackData) {
        val autoCutTrackId = trackData.id.toString()
        val existingTracks = mutableAutoCutMusicResult.value
            .filter {
                !it.autoCutTrack.isFromMusicLibrary &&
                    it.autoCutTrack.id != autoCutTrackId
            }
            .map { it.copy(downloadingState = AutoCutDownloadState.Default, isPlaying = false) }
        mutableAutoCutMusicResult.emit(
            listOf(
                AutoCutTrackWithState(
                    downloadingState = AutoCutDownloadState.Done,
                    isPlaying = false,
                    autoCutTrack = AutoCutTrack(
                        id = autoCutTrackId,
                        trackName = trackData.title,
                        subtitle = trackData.subtitle,
                        artist = trackData.artist.orEmpty(),
                        trackUrl = trackData.sourceUrl,
                        imageUrl = trackData.coverUrl,
                        duration = trackData.durationMs(),
                        isFromMusicLibrary = true,
                    )
                )
            ) + existingTracks
        )
        needToScrollRecommendedSoundToStart = Event(true)
        applyAutoCutMusic(trackData.id.toString(), trackData.localUri.toFile())
    }

    // Reads the session file on each call and gives every range its saved additional source
    // volume.
    fun syncVideoRangesAndVolume(
        videoRanges: List<VideoRecordRange>,
    ): List<VideoRecordRange> {
        val sourceVolume =
            SessionJsonSerializer.deserializeEditorEffects(sessionHelper.sessionParamsFile)
                .additionalSourceVolume
        return videoRanges.map { range -> range.copy(additionalAudioSourceVolume = sourceVolume) }.toList()
    }

    // Only blur effects carry selection: the matching one is selected and the others cleared, and
    // null clears all.
    @MainThread
    fun selectEffect(effect: ObjectEffect?) {

        val currentBlurEffects = getCurrentBlurEffects()
        val updatedEffects = currentBlurEffects.map { effectToSelect ->
            effectToSelect.selected = effectToSelect.uuid == effect?.uuid
            effectToSelect
        }
        objectsEffectsData.value =
            getCurrentObjectEffects().subtract(currentBlurEffects) + updatedEffects
    }

    // Clearing is allowed only once per pending job and never in drafts mode.
    fun shouldClearData() = clearDataJob == null && !isDraftsMode()

    fun shouldCloseDraft() = closeDraftJob == null && isDraftsMode()

    private fun restartVideoAfterAutoCut() {
        restartVideo()
    }

    // Several callers build this positionally, so the parameter order must not change.
    data class AppliedEffectsState(
        val containsColor: Boolean,
        val containsTime: Boolean,
        val containsVisual: Boolean,
        val containsMask: Boolean,
        val containsMusic: Boolean,
        val containsText: Boolean,
        val containsSticker: Boolean,
        val containsInteraction: Boolean,
        val containsBlur: Boolean,
        val containsCaptions: Boolean,
        val containsAutoCutState: Boolean,
        val showCaptions: Boolean
    )

    // ShowDialog carries a dialog type with its two buttons; DoActionNext runs its block without
    // asking.
    sealed class EditorNextAction {
        data class ShowDialog(
            val alertType: AlertType,
            val positiveBlock: () -> Unit = ShowDialogNoOpPositive,
            val negativeBlock: () -> Unit = ShowDialogNoOpNegative
        ) : EditorNextAction()

        data class DoActionNext(val onActionNext: () -> Unit) : EditorNextAction()
    }

    // States of the waiting overlay. Idle is the start and reset value.
    sealed class WaitingState {
        object Idle : WaitingState()
        object DraftSaving : WaitingState()
        object DraftSaved : WaitingState()
        object DraftClosed : WaitingState()
        object EffectsLoading : WaitingState()
        object EffectsLoaded : WaitingState()
        object EffectActivation : WaitingState()
        object EffectActivated : WaitingState()
    }

    // Lengths and offset the adjust screen needs, in milliseconds.
    data class AdjustTrackData(
        val audioDurationMs: Long,
        val videoDurationMs: Long,
        val startPosition: Long
    )

    // Labels for the start offset and the formatted total.
    data class AdjustTrackDurations(
        val timeStart: String,
        val trackDuration: String
    )

    data class AutoCutMusicStateWithScroll(
        val autoCutMusicState: List<AutoCutTrackWithState>,
        val needToScrollEvent: Event<Boolean>
    )

    companion object {
        const val TAG = "EditorViewModel"

        /**
         * Tab keys, separate from the effect type codes 1, 3, 4 and 8.
         */
        private const val KEY_TIME_EFFECTS = 2002
        private const val KEY_VISUAL_EFF = 2001
        private const val KEY_MASK_EFF = 1001

        private const val EFFECTS_LOADING_NOTIFY_DELAY_MS = 100L
        /**
         * The activation and saving delays equal the literal delays used in the mask listener and
         * launchDraftSavingNotifyJob.
         */
        private const val EFFECT_ACTIVATION_NOTIFY_DELAY_MS = 200L
        private const val DRAFT_SAVING_NOTIFY_DELAY_MS = 300L

        /**
         * Posts the LUT list with the restored color checked, once both are known; before a color
         * was restored the list is posted as it is.
         */
        internal fun updateColorEffectData(
            lastCheckableColors: Ref.ObjectRef<List<CheckableArEffect>?>,
            lastRestoredColor: Ref.ObjectRef<String?>,
            model: EditorViewModel,
            mediator: MediatorLiveData<List<CheckableArEffect>>
        ) {
            // Nothing is posted until the LUT list has arrived.
            val list = lastCheckableColors.element ?: return
            val restoredName = lastRestoredColor.element
            val restored = restoredName?.let { name ->
                list.firstOrNull { it.arEffect.name.equals(name, ignoreCase = true) }
            }
            // With no restored name, a name that is not in the list, or the color already checked,
            // the list is posted as it is.
            if (restored == null || restored.checked) {
                mediator.postValue(list)
            } else {
                // Applying the restored color posts a new list with it checked.
                lastRestoredColor.element = null
                // The name is cleared first, so the list that comes back after the toggle is
                // posted instead of toggling again.
                model.arEffectHandler.toggleLastLutEffect(restored)
            }
        }
    }
}
