package com.fenriro.sdk.veui.ui.editor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.ParcelUuid
import android.util.Size
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.DraftConfig
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.PopUpDialogProvider
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.data.autocut.AutoCutMusicHelper
import com.fenriro.sdk.ve.data.autocut.DownloadState
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.fenriro.sdk.ve.thumbs.ThumbCollectorHandler
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageHandler
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.ExportParamsHolder
import com.fenriro.sdk.veui.data.ObjectEffectEditorFeatureProvider
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.data.captions.CaptionsProcess
import com.fenriro.sdk.veui.data.stickers.StickerKeyProvider
import com.fenriro.sdk.veui.domain.ActionEffectsHelper
import com.fenriro.sdk.veui.domain.AdvancedAudioVolumeParamsProvider
import com.fenriro.sdk.veui.domain.ColorGenerator
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.InteractionOnVideoType
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.domain.TimeLineEntryPosition
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoTypeface
import com.fenriro.sdk.veui.session.EditorSessionProvider
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import com.fenriro.sdk.veui.ui.EffectsData
import com.fenriro.sdk.veui.ui.PlayState
import com.fenriro.sdk.veui.ui.TextOnVideoTypefaceProvider
import com.fenriro.sdk.veui.ui.autocut.AutoCutTrackWithState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.util.ArrayList
import java.util.Stack
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

/**
 * ViewModel behind the editor screen. It also takes video thumbnail messages as a
 * VideoThumbsMessageConsumer. The three supports flags are fixed at construction, so they cannot
 * change during the session.
 */
class EditorViewModel(
    private val context: Context,
    private val arEffectHandler: EditorAREffectHandler,
    private val sessionHelper: EditorSessionHelper,
    private val stickerLoader: StickerLoader,
    private val maskRenderFactory: IMaskRendererFactory,
    private val editorConfig: EditorConfig,
    private val editorEffects: EditorEffects,
    private val stickerKeyProvider: StickerKeyProvider,
    private val typefaceProvider: TextOnVideoTypefaceProvider,
    private val mediaSizeResolver: MediaSizeResolver,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val videoPlayerProvider: VideoPlayerProvider,
    private val objectEffectEditorFeatureProvider: ObjectEffectEditorFeatureProvider,
    private val effectsRepository: EffectsRepository,
    private val exportParamsHolder: ExportParamsHolder,
    private val draftManager: DraftManager,
    private val confirmationDialogProvider: ConfirmationDialogProvider,
    private val colorGenerator: ColorGenerator,
    private val draftConfig: DraftConfig,
    private val playerScaleType: PlayerScaleType,
    private val sessionProvider: EditorSessionProvider,
    private val aspectRatioProvider: AspectRatioProvider,
    private val thumbCollectorsCache: ThumbCollectorsCache,
    private val thumbAspectProvider: ThumbAspectProvider,
    private val backDialogProvider: PopUpDialogProvider,
    private val captionsProcess: CaptionsProcess,
    private val autoCutMusicHelper: AutoCutMusicHelper,
    private val autoCutConfigured: Boolean,
    private val advancedAudioVolumeParamsProvider: AdvancedAudioVolumeParamsProvider,
    private val musicDataExtractor: MusicDataExtractor,
    private val audioPlayer: AudioPlayer,
    private val durationFormatter: DurationFormatter,
    private val musicTrackProvider: ContentFeatureProvider<TrackData, Fragment>,
    private val trackDataValidator: TrackDataValidator,
    private val supportsVisualEffects: Boolean,
    private val supportsTimeEffects: Boolean,
    private val supportsMaskEffects: Boolean
) : EditorBaseViewModel(),
    VideoThumbsMessageConsumer {

    // Set after construction. Reading it before assignment throws
    // UninitializedPropertyAccessException.
    private lateinit var videoPlayer: VideoPlayer
    private lateinit var serializedEffects: SessionJsonSerializer.SerializedEditorEffects

    // Carries no data, so one shared instance serves every occurrence.
    object NotEnoughSpaceEvent

    private var previousStartPosition: Long = 0L
    private var startPlaybackMs: Long = 0L
    private var endPlaybackMs: Long = 0L

    private val _recommendedSoundsVolume: MutableLiveData<AdvancedAudioVolumeParams> = MutableLiveData()
    private var currentVideoRecordRanges: List<VideoRecordRange> = emptyList()

    // Lazy, so the repository is queried only on first access, and every later read gets that same
    // result.
    private val visualEffectsAsync by lazy {
        effectsRepository.effectsData(VideoCreationEffectsType.VISUAL)
    }
    private val timeEffectsAsync by lazy {
        effectsRepository.effectsData(VideoCreationEffectsType.TIME)
    }

    private val _trackCurrentPosition = MutableLiveData<Long>()
    private val effectErrorData: LiveData<Event<Exception>> = MutableLiveData()
    private var effectsSerializationEnabled = false

    // Atomic so the flag can be read and set from different threads without a lock.
    private val isEffectRestorationInProgress = AtomicBoolean(false)

    private val appliedEffectsStateData = MutableLiveData(AppliedEffectsState())

    private val _autoCutMusicState = MutableLiveData(AutoCutMusicStateWithScroll())
    private val _autoCutTrackName = MutableLiveData<String>()

    private val restoredColorEffectData = MutableLiveData<Event<String>>()

    private val editorPositionUpdateData = MutableLiveData<Int>()
    private val editorApplyingEffect = MutableLiveData<UUID>()
    private val editorTotalDurationData = MutableLiveData<Int>()
    private val effectsAppliedData = MutableLiveData<Boolean>()
    private val playerExceptionData = MutableLiveData<Event<PlaybackError>>()
    // Seeded with an empty list so observers get a non-null value before any source emits.
    private val colorEffectData =
        MediatorLiveData<List<CheckableArEffect>>().apply {
            value = listOf()
        }

    // Seeded with a default EffectsData so observers never see null before the first update.
    private val effectsData =
        MediatorLiveData<EffectsData>().apply {
            value = EffectsData()
        }

    private val textFontsData =
        MutableLiveData<List<TextOnVideoTypeface>>()

    // Starts with both flags false.
    private val playState = MutableLiveData(PlayState(false, false))
    private val effectHistoryData =
        MutableLiveData<Stack<ArrayList<TimeLineEntryPosition>>>()

    // Starts as an empty set, not null, so readers can iterate it without a null check.
    private val objectsEffectsData = MutableLiveData<MutableSet<ObjectEffect>>(mutableSetOf())

    // One undo stack per effect kind, so undoing one kind leaves the others untouched. Each entry
    // is a whole list of timeline positions, not a single change.
    private var visualEffectsHistoryStack: Stack<ArrayList<TimeLineEntryPosition>> = Stack()
    private var maskEffectsHistoryStack: Stack<ArrayList<TimeLineEntryPosition>> = Stack()
    private var timeEffectsHistoryStack: Stack<ArrayList<TimeLineEntryPosition>> = Stack()

    private var lastColorEffect: ArEffect? = null

    private val interactionOnVideoJustAdded =
        MutableLiveData<Event<InteractionOnVideoType>>()

    // Wrapped in Event so the same value can be told apart from a new occurrence after an observer
    // re-subscribes.
    private val actionEventData =
        MutableLiveData<Event<NotEnoughSpaceEvent>>()

    // A new android.graphics.Matrix is the identity transform until it is changed.
    private val transformationMatrix =
        Matrix()

    // Built once from the config, so the maximum item duration is fixed for the life of this
    // ViewModel.
    private val durationHelper = DurationHelper(editorConfig.maxMediaItemDurationMs)
    // Starts as GlViewport.EMPTY rather than null, so observers always get a viewport value.
    private val _screenViewportData = MutableLiveData(GlViewport.EMPTY)
    private val _isRecommendedSoundControlsEnable = MutableLiveData<Boolean>()
    private val isAudioPlayerPlaying: MutableLiveData<Boolean> = MutableLiveData()
    // Null until an area size has been supplied.
    private var objectEffectAreaSize: Size? = null

    // Thumbnails of video
    private val thumbsMessageHandler: VideoThumbsMessageHandler
    private var thumbsCollectorHandler: ThumbCollectorHandler? = null

    private val thumbsMetaData =
        MutableLiveData<ThumbCollectorThread.ResultVideoThumbsMeta>()
    // Null until start indices are known. A non-null map still needs a per-key lookup, which may
    // miss.
    private var thumbnailsStartIndices: Map<ParcelUuid, Int>? = null

    // A StateFlow always holds a value, so new collectors first get the empty list until bitmaps
    // arrive.
    private val _thumbnailsBitmapData = MutableStateFlow<List<Bitmap>>(emptyList())
    private val playerState: StateFlow<PlayerState>

    private val _trackDownloadErrorEvent = MutableLiveData<Event<Unit>>()

    private val _adjustTrackData: MutableLiveData<AdjustTrackData> = MutableLiveData()

    private val _adjustTrackDurations: MutableLiveData<AdjustTrackDurations> = MutableLiveData()

    // Must be assigned before first read, or access throws.
    private lateinit var needToScrollRecommendedSoundToStart: Event<Boolean>

    private var isPipApplied = false

    private val videoPlayerCallback = object {
    }

    private val maskEffectsListener = object {
    }
    private val onEffectsChangedCallback: (Effects) -> Unit
    private val onMusicEffectsChangedCallback: (List<MusicEffect>) -> Unit
    private val maskEffectsDeserialization = object {
    }

    private var effectWaitActivationJob: Job? = null
    private var effectsWaitLoadingJob: Job? = null
    private var draftWaitSavingJob: Job? = null
    private var downloadingStateCollectionJob: Job? = null
    private var closeDraftJob: Job? = null

    private val _nextActionData =
        MutableLiveData<Event<EditorNextAction>>()

    private var clearDataJob: Job? = null

    private val _waitingState: StateFlow<WaitingState>

    private var isMusicLibraryOpened: Boolean = false

    private val mutableAutoCutMusicResult: StateFlow<List<AutoCutTrackWithState>>

    private var applyingEffectToStop: UUID? = null

    // Must be assigned before first read, or access throws.
    private lateinit var actionEffectsHelper: ActionEffectsHelper

    private val _waveBlocks = MutableLiveData<List<Float>>()

    // Must be assigned before first read, or access throws.
    private lateinit var appliedRecommendedSound: EditorMusicEffect

    private var lastActivatedMaskEffect: String? = null

    private var audioPausedByUser = false
    private val handledDownloadingState: StateFlow<DownloadState>
    private var supportsCaptionsProcessing: Boolean = false
    private var startOriginalVideoVolume: Float = -1f
    private var putLutJob: Job? = null

    companion object {
        const val TAG = "EditorViewModel"
        /**
         * Notify delays in milliseconds: 100 ms for effects loading, 200 ms for effect activation,
         * 300 ms for draft saving.
         */
        private const val EFFECTS_LOADING_NOTIFY_DELAY_MS = 100L
        private const val EFFECT_ACTIVATION_NOTIFY_DELAY_MS = 200L
        private const val DRAFT_SAVING_NOTIFY_DELAY_MS = 300L
    }
}
