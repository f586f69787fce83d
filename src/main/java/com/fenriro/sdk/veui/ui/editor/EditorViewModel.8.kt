package com.fenriro.sdk.veui.ui.editor

import android.content.Intent
import android.graphics.Bitmap
import android.os.ParcelUuid
import android.util.Size
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.PopUpDialogProvider
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.data.autocut.AutoCutMusicHelper
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.ObjectEffectEditorFeatureProvider
import com.fenriro.sdk.veui.data.stickers.StickerKeyProvider
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.InteractionOnVideoType
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.ThumbAspect
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.TimeLineEntryPosition
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoTypeface
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import com.fenriro.sdk.veui.ui.EffectsData
import com.fenriro.sdk.veui.ui.PlayState
import com.fenriro.sdk.veui.ui.autocut.AutoCutDownloadState
import com.fenriro.sdk.veui.ui.autocut.AutoCutTrackWithState
import java.lang.ref.WeakReference
import java.util.Stack
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Most state here is lateinit; reading any of it before it is assigned throws
 * UninitializedPropertyAccessException.
 */
class EditorViewModel : EditorBaseViewModel(), VideoThumbsMessageConsumer {
    private lateinit var effectsRepository: EffectsRepository

    val recommendedSoundsVolume: LiveData<AdvancedAudioVolumeParams>
        get() = _recommendedSoundsVolume
    private lateinit var _recommendedSoundsVolume: MutableLiveData<AdvancedAudioVolumeParams>
    private var appliedRecommendedSound: EditorMusicEffect? = null
    private lateinit var _trackCurrentPosition: MutableLiveData<Long>
    private var audioPausedByUser = false

    private lateinit var effectErrorData: LiveData<Event<Exception>>

    /**
     * Read in handleAppliedEffects to hold back state updates while a restoration runs. It is
     * atomic because it may be read from a different thread than the one setting it.
     */
    lateinit var isEffectRestorationInProgress: AtomicBoolean
        private set

    private lateinit var isAudioPlayerPlaying: MutableLiveData<Boolean>

    lateinit var appliedEffectsStateData: MutableLiveData<AppliedEffectsState>
        private set
    private lateinit var _autoCutMusicState: MutableLiveData<AutoCutMusicStateWithScroll>
    private lateinit var _autoCutTrackName: MutableLiveData<String>
    private lateinit var editorPositionUpdateData: MutableLiveData<Int>
    private lateinit var editorApplyingEffect: MutableLiveData<UUID?>
    private lateinit var editorTotalDurationData: MutableLiveData<Int>

    private lateinit var effectsAppliedData: MutableLiveData<Boolean>

    private lateinit var playerExceptionData: MutableLiveData<Event<PlaybackError>>
    private lateinit var _thumbnailsBitmapData: MutableSharedFlow<List<Bitmap>>
    /**
     * Collection of color effects (AR effects).
     */
    private lateinit var colorEffectData: MediatorLiveData<List<CheckableArEffect>>
    /**
     * Collection of all effects.
     */
    private lateinit var effectsData: MediatorLiveData<EffectsData>
    private lateinit var textFontsData: MutableLiveData<List<TextOnVideoTypeface>>
    private lateinit var _waveBlocks: MutableLiveData<List<Float>>
    private lateinit var playState: MutableLiveData<PlayState>
    private lateinit var objectsEffectsData: MutableLiveData<Set<ObjectEffect>>
    /**
     * Each history stack is replaced whole by handleAppliedEffects rather than changed in place.
     */
    private lateinit var maskEffectsHistoryStack: Stack<ArrayList<TimeLineEntryPosition>>
    private lateinit var timeEffectsHistoryStack: Stack<ArrayList<TimeLineEntryPosition>>
    private lateinit var visualEffectsHistoryStack: Stack<ArrayList<TimeLineEntryPosition>>
    private lateinit var interactionOnVideoJustAdded: MutableLiveData<Event<InteractionOnVideoType>>
    private lateinit var actionEventData: MutableLiveData<Event<NotEnoughSpaceEvent>>
    private lateinit var _adjustTrackData: MutableLiveData<AdjustTrackData>
    /**
     * Last color effect applied.
     */
    private var lastColorEffect: ArEffect? = null

    /**
     * Unlike the lateinit holders, this one exists from construction, so its getter is always safe
     * to observe.
     */
    private val _adjustTrackDurations = MutableLiveData<AdjustTrackDurations>()

    private lateinit var _waitingState: MutableStateFlow<WaitingState>
    private lateinit var _nextActionData: MutableLiveData<Event<EditorNextAction>>
    private lateinit var _screenViewportData: MutableLiveData<GlViewport>

    private lateinit var thumbsMetaData: MutableLiveData<ThumbCollectorThread.ResultVideoThumbsMeta?>

    private lateinit var _trackDownloadErrorEvent: MutableLiveData<Event<Unit>>

    private lateinit var sessionHelper: EditorSessionHelper
    private lateinit var editorConfig: EditorConfig
    private lateinit var stickerKeyProvider: StickerKeyProvider
    private lateinit var mediaSizeResolver: MediaSizeResolver
    private lateinit var mediaResolutionProvider: MediaResolutionProvider
    private lateinit var objectEffectEditorFeatureProvider: ObjectEffectEditorFeatureProvider
    private lateinit var confirmationDialogProvider: ConfirmationDialogProvider
    private lateinit var thumbAspectProvider: ThumbAspectProvider
    private lateinit var backDialogProvider: PopUpDialogProvider

    private var isPipApplied: Boolean = false

    private var objectEffectAreaSize: Size? = null

    private var autoCutConfigured = false

    private var supportsVisualEffects = false
    private var supportsTimeEffects = false
    private var supportsMaskEffects = false

    private lateinit var musicTrackProvider: ContentFeatureProvider<TrackData, Fragment>

    private lateinit var autoCutMusicHelper: AutoCutMusicHelper

    private lateinit var effectHistoryData: MutableLiveData<Stack<ArrayList<TimeLineEntryPosition>>>

    /**
     * A data-free singleton; observers react to the event itself, with nothing to read from it.
     */
    object NotEnoughSpaceEvent

    fun getObjectsEffectsData(): MutableLiveData<Set<ObjectEffect>> {
        return objectsEffectsData
    }

    fun findObjectEffectByUuid(uuid: ParcelUuid): ObjectEffect? {
        // Returns the first effect with a matching uuid, or null when none matches or the set has
        // no value yet.
        return objectsEffectsData.value?.find { it.uuid == uuid }
    }

    fun endUpdateObjectEffectCoordinates(
        effect: ObjectEffect,
        coordinatesParams: ObjectEffectCoordinatesParams,
        rotation: Boolean
    ) {
        // Caption effects take a separate path that gets the effect's current coordinates along
        // with the new ones. Other object effects are updated directly.
        if (effect.isCaptionEffect()) {
            updateCaptionsEffectCoordinates(effect.coordinatesParams, coordinatesParams, rotation)
        } else {
            updateObjectEffectCoordinates(effect, coordinatesParams, rotation)
        }
    }

    fun getObjectEffectAreaSize(): Size? {
        return objectEffectAreaSize
    }

    fun getColorEffectData(): MediatorLiveData<List<CheckableArEffect>> {
        return colorEffectData
    }

    fun getEffectsData(): MediatorLiveData<EffectsData> {
        return effectsData
    }

    fun getActionEventData(): MutableLiveData<Event<NotEnoughSpaceEvent>> {
        return actionEventData
    }

    fun getAdjustTrackData(): LiveData<AdjustTrackData> {
        return _adjustTrackData
    }

    fun getAdjustTrackDurations(): LiveData<AdjustTrackDurations> {
        return _adjustTrackDurations
    }

    fun getAutoCutMusicState(): LiveData<AutoCutMusicStateWithScroll> {
        return _autoCutMusicState
    }

    fun getAutoCutTrackName(): LiveData<String> {
        return _autoCutTrackName
    }

    fun getEditorPositionUpdateData(): MutableLiveData<Int> {
        return editorPositionUpdateData
    }

    fun getEditorTotalDurationData(): MutableLiveData<Int> {
        return editorTotalDurationData
    }

    fun getEditorApplyingEffect(): MutableLiveData<UUID?> {
        return editorApplyingEffect
    }

    fun getEffectErrorData(): LiveData<Event<Exception>> {
        return effectErrorData
    }

    fun getEffectHistoryData(): MutableLiveData<Stack<ArrayList<TimeLineEntryPosition>>> {
        return effectHistoryData
    }

    fun getEffectsAppliedData(): MutableLiveData<Boolean> {
        return effectsAppliedData
    }

    fun getPlayState(): MutableLiveData<PlayState> {
        return playState
    }

    fun getEditorConfig(): EditorConfig {
        return editorConfig
    }

    fun getInteractionOnVideoJustAdded(): MutableLiveData<Event<InteractionOnVideoType>> {
        return interactionOnVideoJustAdded
    }

    fun getTextFontsData(): MutableLiveData<List<TextOnVideoTypeface>> {
        return textFontsData
    }

    fun getPlayerExceptionData(): MutableLiveData<Event<PlaybackError>> {
        return playerExceptionData
    }

    fun getAspectSetting(): AspectSettings {
        return sessionHelper.aspectSettings
    }

    fun getThumbAspect(): Float {
        // A fixed thumb aspect ignores the video; ByVideo follows the current aspect ratio of the
        // session.
        return when (val aspect = thumbAspectProvider.provide()) {
            is ThumbAspect.Fixed -> aspect.aspectRatio
            is ThumbAspect.ByVideo -> getAspectRatio()
        }.aspect.toFloat()
    }

    fun getPreferredVideoSize(): Size {
        // The optimal editor size is fitted to the current aspect ratio, so the result changes
        // when the aspect setting changes.
        return mediaSizeResolver.resolveSize(
            mediaResolutionProvider.provideOptimalEditorVideoSize(),
            getAspectRatio()
        )
    }

    fun getSupportsAutoCut(): Boolean {
        // Auto-cut needs all three conditions: license support, no picture-in-picture applied, and
        // auto-cut configured. Applying PiP turns it off even when licensed.
        return FenriroLicenseManager.license.supportsAutoCut && !isPipApplied && autoCutConfigured
    }

    fun getSupportsMaskEffects(): Boolean {
        return supportsMaskEffects
    }

    fun getSupportsTimeEffects(): Boolean {
        return supportsTimeEffects
    }

    fun getSupportsVisualEffects(): Boolean {
        return supportsVisualEffects
    }

    /**
     * Get formatted [EditorConfig]
     */
    fun getFormattedConfig(): String = with(editorConfig) {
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

    fun getNextActionData(): LiveData<Event<EditorNextAction>> {
        return _nextActionData
    }

    fun getTrackCurrentPosition(): LiveData<Long> {
        return _trackCurrentPosition
    }

    fun getTrackDownloadErrorEvent(): LiveData<Event<Unit>> {
        return _trackDownloadErrorEvent
    }

    /**
     * asStateFlow gives callers a read-only view, so only this class can change the waiting state.
     */
    val waitingState: StateFlow<WaitingState>
        get() = _waitingState.asStateFlow()

    fun getWaveBlocks(): LiveData<List<Float>> {
        return _waveBlocks
    }

    fun getScreenViewportData(): LiveData<GlViewport> {
        return _screenViewportData
    }

    fun getThumbsMetaData(): MutableLiveData<ThumbCollectorThread.ResultVideoThumbsMeta?> {
        return thumbsMetaData
    }

    /**
     * Callers get a read-only view; only handleThumbnails emits into it.
     */
    fun getThumbnailsBitmapData(): SharedFlow<List<Bitmap>> = _thumbnailsBitmapData.asSharedFlow()

    fun getStickerKeyProvider(): StickerKeyProvider {
        return stickerKeyProvider
    }

    fun getObjectEffectEditorFeatureProvider(): ObjectEffectEditorFeatureProvider {
        return objectEffectEditorFeatureProvider
    }

    fun getConfirmationDialogProvider(): ConfirmationDialogProvider {
        return confirmationDialogProvider
    }

    fun getBackDialogProvider(): PopUpDialogProvider {
        return backDialogProvider
    }

    override fun handleThumbnails(data: Map<ParcelUuid, List<Bitmap>>) {
        // Bitmaps from all sources are joined into one list in the map's iteration order. tryEmit
        // never suspends; if the flow cannot take the value at once, it returns false and this
        // list is not delivered.
        _thumbnailsBitmapData.tryEmit(data.values.flatten())
    }

    fun handleTrack(
        hostFragment: WeakReference<Fragment>,
        intent: Intent,
        block: (TrackData) -> Unit
    ) {
        musicTrackProvider.handleResult(hostFragment, intent, block)
    }

    fun getMusicTrackData(type: MusicEffectType?): List<TrackData> {
        // A null type returns music effects of every type; otherwise only those of the given type.
        var effects = getAppliedMusicEffects().filterIsInstance<EditorMusicEffect>()
        if (type != null) {
            effects = effects.filter { it.type == type }
        }
        // The end position is start plus duration on the source. For example, startOnSourceMs 2000
        // with effectDurationMs 15000 gives an end of 17000.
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

    fun getLastColorEffect(): ArEffect? {
        return lastColorEffect
    }

    // Effect type codes: 1001 - mask, 2001 - visual, 2002 - time effects
    fun handleAppliedEffects(
        effectType: Int,
        history: Stack<ArrayList<TimeLineEntryPosition>>
    ) {
        // Only these three codes replace a history stack; any other code leaves all stacks as they
        // were, but the applied-effects state below is still recomputed.
        when (effectType) {
            1001 -> maskEffectsHistoryStack = history
            2001 -> visualEffectsHistoryStack = history
            2002 -> timeEffectsHistoryStack = history
        }
        // While effects are being restored, the history stack is still stored but no state is
        // posted, so the UI is not refreshed partway through a restoration.
        if (!isEffectRestorationInProgress.get()) {
            val isColorEffectsApplied = effectsRepository.containsColorEffect()
            val isFilterApplied = effectsRepository.containsVisualEffect()
            val isTimeEffectsApplied = effectsRepository.containsTimeEffect()
            // Audio counts as applied when any music effect exists or the video's own volume was
            // changed, even with no music added.
            val isAudioApplied = getAppliedMusicEffects().isNotEmpty() || effectsRepository.videoVolumeHasChanged()
            val isTextApplied = effectsRepository.containsTextEffect()
            val isStickersApplied = effectsRepository.containsStickerEffect()
            val isInteractionApplied = containsInteractionEffect()
            val isMaskApplied = effectsRepository.containsMaskEffect()
            val isBlurApplied = effectsRepository.containsBlurEffect()
            // Captions count as applied only when no auto-cut effects exist; with auto-cut
            // present, the captions flag stays false and the auto-cut flag carries the state.
            val isCaptionsApplied = effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects()
            val isAutoCutApplied = containsAutoCutEffects()
            val canShowCaptions = getCanShowCaptions()
            // postValue can be called from any thread; if it is called several times before the
            // main thread runs, observers get only the last value.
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

    fun handleAutoCutTrackClicked(autoCutTrackWithState: AutoCutTrackWithState) {
        when (autoCutTrackWithState.downloadingState) {
            is AutoCutDownloadState.Done -> {
                // When the player is playing, the recommended sound is reset to start at 0 ms on
                // its source at full volume (1.0) before toggling. If no recommended sound is set,
                // the copy is skipped and the value stays null.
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
                // The pause is made before the download starts, and the flag is then cleared so
                // this pause is not counted as one made by the user.
                pauseAudio()
                audioPausedByUser = false
                // The download runs in viewModelScope, so it is cancelled when this view model is
                // cleared.
                autoCutMusicHelper.downloadTrack(
                    viewModelScope,
                    autoCutTrackWithState.autoCutTrack.id,
                    autoCutTrackWithState.autoCutTrack.trackUrl
                )
            }
            else -> Unit
        }
    }

    fun downloadEffect(effect: Effect) {
        // EmptyCoroutineContext adds nothing, so the launch uses viewModelScope's own dispatcher
        // and is cancelled with the view model.
        viewModelScope.launch(EmptyCoroutineContext) {
            effectsRepository.downloadEffect(effect)
        }
    }
}
