/*
 * Keeps the object effects of one editor screen and turns screen events into edits of them. The
 * add methods and every caption rebuild go through onEffectInserted: it replaces any effect with
 * the same uuid, then either selects the effect or, for a caption, updates captionEffects and
 * republishes the caption lists. captionEffects mirrors the caption text effects in the main list
 * and has to be kept in step with it by hand. initialEffects holds the saved state: saveEffects
 * moves it forward, discardChanges returns to it, and containsChanges and isEffectFile compare
 * against it.
 */
package com.fenriro.android.sdk.ve.timeline.`object`

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.os.ParcelUuid
import android.text.TextPaint
import android.util.Size
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.fenriro.android.sdk.ve.timeline.ObjectTimelineBaseViewModel
import com.fenriro.android.sdk.ve.timeline.R
import com.fenriro.android.sdk.ve.timeline.TimelineBaseViewModel
import com.fenriro.android.sdk.ve.timeline.actions.EditorAction
import com.fenriro.android.sdk.ve.timeline.captions.CaptionsEvent
import com.fenriro.android.sdk.ve.timeline.captions.CaptionsSheetState
import com.fenriro.android.sdk.ve.timeline.captions.CaptionsStyle
import com.fenriro.android.sdk.ve.timeline.captions.PlayableSegment
import com.fenriro.android.sdk.ve.timeline.config.ObjectEditorConfig
import com.fenriro.android.sdk.ve.timeline.model.ActionButtonModel
import com.fenriro.android.sdk.ve.timeline.model.CaptionsLanguage
import com.fenriro.android.sdk.ve.timeline.model.CaptionsSegmentItem
import com.fenriro.android.sdk.ve.timeline.`object`.data.ObjectEffectTimelineEditorAction
import com.fenriro.android.sdk.ve.timeline.timelineui.TimelineAlert
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.data.ConnectionManager
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.VibrationManager
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.core.utils.multipleTextAsBitmap
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.fenriro.sdk.veui.captions.CaptionsData
import com.fenriro.sdk.veui.captions.CaptionsProcessStatus
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.SessionJsonSerializerHelper
import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.data.captions.CaptionsProcess
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.StickerEffectCreationParams
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.veui.domain.getCenterEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoTypeface
import com.fenriro.sdk.veui.ui.TextOnVideoAlignment
import com.fenriro.sdk.veui.ui.TextOnVideoColorProvider
import com.fenriro.sdk.veui.ui.TextOnVideoTypefaceProvider
import java.util.UUID
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * The text, sticker and captions editor: the effects of the edited kind on the timeline lines and
 * the board, the add/edit/delete actions, and the captions made from the video's speech (the
 * language, the recognition progress, the captions' style and texts). Effects come from the
 * session file and go back to it on save.
 */
internal abstract class BaseEffectEditorViewModel<T : ObjectEffect>(
    private val context: Context,
    videoPlayerProvider: VideoPlayerProvider,
    maskRenderFactory: IMaskRendererFactory,
    effectsRepository: EffectsRepository,
    sessionHelper: EditorSessionHelper,
    mediaSizeResolver: MediaSizeResolver,
    vibrationManager: VibrationManager,
    timelineDurationFormatter: DurationFormatter,
    mediaResolutionProvider: MediaResolutionProvider,
    playerScaleType: PlayerScaleType,
    aspectRatioProvider: AspectRatioProvider,
    thumbAspectProvider: ThumbAspectProvider,
    thumbCollectorsCache: ThumbCollectorsCache,
    private val objectEditorConfig: ObjectEditorConfig,
    val confirmationDialogProvider: ConfirmationDialogProvider,
    val stickerLoader: StickerLoader,
    val typefaceProvider: TextOnVideoTypefaceProvider,
    private val colorProvider: TextOnVideoColorProvider,
    val captionsProcess: CaptionsProcess,
    val connectionManager: ConnectionManager,
) : ObjectTimelineBaseViewModel(
    context,
    videoPlayerProvider,
    maskRenderFactory,
    effectsRepository,
    sessionHelper,
    mediaSizeResolver,
    vibrationManager,
    timelineDurationFormatter,
    mediaResolutionProvider,
    playerScaleType,
    aspectRatioProvider,
    thumbAspectProvider,
    thumbCollectorsCache,
) {

    /**
     * Until setEditingEffect is called, the editor works on text effects with no starting effect.
     */
    private var editingEffect = ObjectEffectEditorViewModel.ObjectEffectData(null, ObjectEffect.TextEffect::class.java)
    private var captionsMode = false
    private var hasConnection = true
    private var captionsVisible = true
    /**
     * Stored for the screen; nothing in this class reads it.
     */
    private var objectAreaSize = Size(0, 0)

    /**
     * The number of timeline lines. It only grows on its own, through insertIndex and
     * shiftTimelineForward; updateTimelineEffects and calculateExcessLines reset or shrink it.
     */
    var timelineSize: Int = objectEditorConfig.defaultTimelinesCount

    /** The effects as the session file held them when the editor opened. */
    var initialEffects: List<ObjectEffect> = emptyList()
    /**
     * Caption text effects that are also in the main effect list. Every method that adds or
     * removes a caption updates both lists.
     */
    var captionEffects: MutableList<ObjectEffect.TextEffect> = mutableListOf()
    var fonts: List<TextOnVideoTypeface> = emptyList()
    val typefacesLiveData = MutableLiveData<List<TextOnVideoTypeface>>()

    val addEffectEvent = MutableLiveData<Event<EditorAction>>()
    /**
     * The captions sheet starts closed; the start and stop methods move it between states.
     */
    val captionsSheetState = MutableLiveData<CaptionsSheetState>(CaptionsSheetState.Hidden)
    val checkableCaptions = MutableLiveData<List<CheckableData<CaptionsData>>>(emptyList())
    val checkableCaptionItems = MutableLiveData<List<CheckableData<CaptionsSegmentItem>>>(emptyList())
    val captionsScrollerEnabled = MutableLiveData(false)
    val playableSegment = MutableLiveData<PlayableSegment>()
    /**
     * Both the language and its list start from the language saved in the session.
     */
    val selectedCaptionsLanguage = MutableLiveData(sessionHelper.deserializeCaptionsLanguage())
    val captionLanguages = MutableLiveData(languageItems(sessionHelper.deserializeCaptionsLanguage()))
    /**
     * The default style is centred, uses the first typeface, has no background fill, and uses the
     * provider's default foreground colour.
     */
    val captionsStyle = MutableLiveData<CaptionsStyle?>(
        CaptionsStyle(TextOnVideoAlignment.DEFAULT, 0, false, colorProvider.defaultForegroundColorResource)
    )
    val restartEvent = MutableLiveData<Event<Unit>>()
    /**
     * Emitted with tryEmit, which never suspends; the one extra buffer slot holds an event until a
     * collector takes it.
     */
    private val captionsEventsFlow = MutableSharedFlow<CaptionsEvent>(extraBufferCapacity = 1)
    val captionsEvents: SharedFlow<CaptionsEvent> = captionsEventsFlow

    /**
     * Stored from the screen; no method here reads it.
     */
    private var captionsStatus: CaptionsProcessStatus? = null
    /**
     * The style at the moment style editing opened, used to restore it if the edit is abandoned.
     */
    private var initialCaptionsStyle: CaptionsStyle? = null
    /**
     * The caption being edited in the list; its row is checked, and marked as loading while
     * playback runs.
     */
    private var editingCaptionId: UUID? = null

    /** Every effect, without the captions while they are hidden. */
    val boardEffects: LiveData<List<ObjectEffect>> = MediatorLiveData<List<ObjectEffect>>().apply {
        // Recomputed on every effect change. setCaptionsVisible also writes it directly, because
        // visibility is not an effect change.
        addSource(effectsLiveData) { value = visibleOnBoard(it) }
    }

    /** Add actions are allowed while nothing blocks a new effect. */
    val editorError: LiveData<Event<TimelineAlert>> get() = navigationEvents

    val maxEffectCount: Int get() = objectEditorConfig.maxEffectsCount

    val minDurationMs: Long get() = objectEditorConfig.minEffectDurationMs

    /** Captions need a licence that allows them. */
    val isCaptionsAvailable: Boolean
        get() = FenriroLicenseManager.getLicense().supportsClosedCaptions

    /**
     * Reads timelineSize on every call, so the base class always sees the current line count.
     */
    override val timelineCount: Int get() = timelineSize

    override val collectorKey: String = "ObjectEffectEditor"

    override val blockingError: TimelineAlert?
        get() {
            val position = videoPosition.value ?: 0
            return when {
                // Remaining time is checked first. With a 10 000 ms video at 9 500 ms, 500 ms is
                // under the 1 000 ms minimum, so NotEnoughDuration is returned even when the
                // effect limit is also reached.
                videoDuration - position < objectEditorConfig.minEffectDurationMs -> TimelineAlert.NotEnoughDuration
                effects.size >= objectEditorConfig.maxEffectsCount -> TimelineAlert.NoFreeLine
                else -> null
            }
        }

    /**
     * Decides which effect type effectsOfType callers and isEffectTypeAvailable work on.
     */
    fun setEditingEffect(data: ObjectEffectEditorViewModel.ObjectEffectData) {
        editingEffect = data
    }

    fun getInitEffectData() = editingEffect

    /**
     * In captions mode the text editor offers NewCaptions instead of AddText, and only caption
     * effects count as the edited kind.
     */
    fun setCaptionsMode(isCaptions: Boolean) {
        captionsMode = isCaptions
    }

    fun isCaptionsEnabled() = captionsMode

    /**
     * Read only by the captions requests; the screen has to keep it current.
     */
    fun setHasConnection(connected: Boolean) {
        hasConnection = connected
    }

    fun setObjectEffectAreaSize(size: Size) {
        objectAreaSize = size
    }

    /** The buttons for [type]: add, then edit and delete, which wait for a selected effect. */
    fun editorActions(type: Class<out ObjectEffect>): List<ActionButtonModel> {
        // Compares Kotlin classes, so only TextEffect and StickerEffect get buttons. Any other
        // type gets an empty list.
        val actions = when (type.kotlin) {
            ObjectEffect.TextEffect::class -> listOfNotNull(
                if (captionsMode) ObjectEffectTimelineEditorAction.NewCaptions() else ObjectEffectTimelineEditorAction.AddText(),
                ObjectEffectTimelineEditorAction.Edit(),
                ObjectEffectTimelineEditorAction.Delete()
            )
            ObjectEffect.StickerEffect::class -> listOf(
                ObjectEffectTimelineEditorAction.AddSticker(),
                ObjectEffectTimelineEditorAction.Delete()
            )
            else -> emptyList()
        }
        return actions.map { ActionButtonModel(it, it.category != 2) }
    }

    /** Posts the blocking error, if any, for the screen to show. */
    fun canAddEffect(): Boolean = checkBlockingError()

    /**
     * With force set, playback is paused through setPlayState's forced path.
     */
    fun pausePlayback(force: Boolean) = setPlayState(false, force)

    fun onTimelineActionStarted() {
        // Gives short haptic feedback when a drag or similar action starts on the timeline.
        makeOneShotVibration(objectEditorConfig.vibrationDurationMs)
    }

    /** One more line; with [withNewTimeline] it goes on top and every effect moves down. */
    fun shiftTimelineForward(withNewTimeline: Boolean) {
        // The line is added even without withNewTimeline. It then sits below the existing lines,
        // and no effect moves.
        timelineSize++
        if (withNewTimeline) {
            setEffectListInternal(applyExcessLines(-1, effects), true)
        }
    }

    override fun applyExcessLines(topOffset: Int, effects: List<ObjectEffect>): List<ObjectEffect> =
        effects.map { effect ->
            val index = effect.timelineIndex - topOffset
            // Each effect subtype is copied with its new index. The when covers every subtype, so
            // a new subtype will not compile until it is handled here.
            when (effect) {
                is ObjectEffect.TextEffect -> effect.copy(timelineIndex = index)
                is ObjectEffect.StickerEffect -> effect.copy(timelineIndex = index)
                is ObjectEffect.BlurEffect -> effect.copy(timelineIndex = index)
                is ObjectEffect.InteractionEffect -> effect.copy(timelineIndex = index)
            }
        }

    /** Empty lines above the first and below the last effect beyond the default count. */
    override fun calculateExcessLines(effects: List<ObjectEffect>, withNewTimeline: Boolean): TimelineBaseViewModel.ExcessLines {
        // Nothing is trimmed while the timeline has no more than the default number of lines.
        if (timelineSize <= objectEditorConfig.defaultTimelinesCount) return TimelineBaseViewModel.ExcessLines(0, 0)
        val indices = effects.map { it.timelineIndex }
        val top = max((indices.minOrNull() ?: 0) - if (withNewTimeline) 1 else 0, 0)
        // Keeps at least the default number of lines below the top cut. With 6 lines, effects on 2
        // and 4, and 3 default lines: 6 − max(5, 5) = 1. With no effects, the last default line
        // counts as the lowest one.
        val bottom = timelineSize - max((indices.maxOrNull() ?: (objectEditorConfig.defaultTimelinesCount - 1)) + 1,
            top + objectEditorConfig.defaultTimelinesCount)
        // A side effect: with the example above, the size drops from 6 to 3, and ExcessLines(2, 1)
        // is returned.
        timelineSize -= top + max(bottom, 0)
        return TimelineBaseViewModel.ExcessLines(top, max(bottom, 0))
    }

    /**
     * Applying an effect in this editor only selects it.
     */
    override fun applyEffect(effect: ObjectEffect) = setSelectedEffect(effect)

    /** Files of effects added in this session go with them; the session's own are kept. */
    override fun isEffectFile(effect: ObjectEffect) = effect !in initialEffects

    /** The edited kind's effects for the timeline: captions in captions mode, the others else. */
    fun effectsOfType(type: Class<out ObjectEffect>): LiveData<List<ObjectEffect>> =
        effectsLiveData.map { list -> list.filter { type.isInstance(it) && it.isCaptionEffect == captionsMode } }

    /**
     * True when the list holds at least one effect of the edited type whose caption flag matches
     * captionsMode. Screens use it before opening the edit flow.
     */
    fun isEffectTypeAvailable(effects: List<ObjectEffect>) =
        effects.any { editingEffect.type.isInstance(it) && it.isCaptionEffect == captionsMode }

    /**
     * Returns a new mutable list, so it can be assigned to captionEffects without sharing the
     * source list.
     */
    fun mapCaptionEffects(effects: List<ObjectEffect>): MutableList<ObjectEffect.TextEffect> =
        effects.filterIsInstance<ObjectEffect.TextEffect>().filter { it.isCaptionEffect }.toMutableList()

    fun updateTimelineEffects(effects: List<ObjectEffect>) {
        timelineSize = max(objectEditorConfig.defaultTimelinesCount, (effects.maxOfOrNull { it.timelineIndex } ?: -1) + 1)
        setEffectListInternal(effects)
    }

    /** Adds [effect] on the timeline and selects it. */
    fun onEffectInserted(effect: ObjectEffect) {
        // Filtering by uuid, then appending, replaces an earlier version of the effect and moves
        // it to the end of the list.
        setEffectListInternal(effects.filter { it.uuid != effect.uuid } + effect)
        // Captions are not selected. Their mirror list is updated in the same way, and the caption
        // sheets are refreshed.
        if (effect is ObjectEffect.TextEffect && effect.isCaptionEffect) {
            captionEffects.removeAll { it.uuid == effect.uuid }
            captionEffects.add(effect)
            publishCaptions()
        } else {
            setSelectedEffect(effect)
        }
    }

    /**
     * The effect is centred on the video at the given scale.
     */
    fun addTextEffect(bitmap: Bitmap, appearanceParams: TextOnVideoAppearanceParams, scale: Float) {
        val coordinates = getCenterEffectCoordinatesParams(
            effectWidth = bitmap.width, effectHeight = bitmap.height, videoSize = preferredVideoSize, scale = scale
        )
        // Starts at the playhead and lasts availableDurationMs(start). For a 12 000 ms video:
        // start 2 000 gives 5 000, the maximum; start 9 000 gives 3 000; start 11 500 still gives
        // the 1 000 ms minimum, past the video's end.
        val start = (videoPosition.value ?: 0).toLong()
        onEffectInserted(
            ObjectEffect.TextEffect(
                uuid = ParcelUuid(UUID.randomUUID()),
                startOnTimelineMs = start,
                effectDurationMs = availableDurationMs(start),
                timelineIndex = insertIndex(start),
                coordinatesParams = coordinates,
                appearanceParams = appearanceParams,
                bitmap = bitmap
            )
        )
    }

    /** The sticker's frames are kept in the session; its full-size version is loaded after. */
    fun addStickerEffect(params: StickerEffectCreationParams) {
        // The same uuid names the saved GIF file and the effect, so the hi-res load can find the
        // effect later.
        val uuid = ParcelUuid(UUID.randomUUID())
        // The GIF is written into the session before the effect refers to its uri.
        val uri = sessionHelper.saveGif(uuid.toString(), params.stickerBuffer)
        val start = (videoPosition.value ?: 0).toLong()
        // isHiRes starts false, and onHiResStickerLoaded sets it once the full-size version has
        // arrived.
        val sticker = ObjectEffect.StickerEffect(
            uuid = uuid,
            startOnTimelineMs = start,
            effectDurationMs = availableDurationMs(start),
            timelineIndex = insertIndex(start),
            coordinatesParams = getCenterEffectCoordinatesParams(
                effectWidth = params.width, effectHeight = params.height, videoSize = preferredVideoSize
            ),
            uri = uri,
            isHiRes = false,
            title = params.title,
            hiResUrl = params.hiResUrl
        )
        // The effect is in the list before the hi-res load starts, so onHiResStickerLoaded can
        // find it by uuid.
        onEffectInserted(sticker)
        (this as ObjectEffectEditorViewModel).loadHiResGif(uuid, uri, params.hiResUrl)
    }

    fun updateTextEffect(effect: ObjectEffect.TextEffect) {
        // The stored copy is stamped with the current time.
        updateEffect(effect.copy(creationTimestampMs = System.currentTimeMillis()))
    }

    fun removeTextEffect(effect: ObjectEffect.TextEffect) {
        // The selection is cleared even if another effect was selected.
        removeEffect(effect)
        clearSelectedEffect()
    }

    fun updateEffectCoordinates(effect: ObjectEffect, coordinatesParams: com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams) {
        // Moving one caption moves them all. The mirror list is then rebuilt from the main list so
        // that it holds the moved copies.
        if (effect.isCaptionEffect) {
            applyCoordinatesToCaptions(effect.coordinatesParams, coordinatesParams)
            captionEffects = mapCaptionEffects(effects)
            return
        }
        val now = System.currentTimeMillis()
        // Only text and sticker effects take new coordinates here; any other kind is ignored.
        when (effect) {
            is ObjectEffect.TextEffect -> effect.copy(coordinatesParams = coordinatesParams, creationTimestampMs = now)
            is ObjectEffect.StickerEffect -> effect.copy(coordinatesParams = coordinatesParams, creationTimestampMs = now)
            else -> null
        }?.let { updateEffect(it) }
    }

    /**
     * Does nothing if the effect is gone or is not a sticker, for example when it was deleted
     * while its file loaded.
     */
    fun onHiResStickerLoaded(uuid: ParcelUuid) {
        (findEffectByUuid(uuid) as? ObjectEffect.StickerEffect)?.let { updateEffect(it.copy(isHiRes = true)) }
    }

    fun onBlurEffectUpdated(effect: ObjectEffect.BlurEffect) {
        // Draws the effect's mask onto its own mask bitmap. The effect list is left unchanged.
        com.fenriro.sdk.veui.ext.drawBlurMask(effect.maskBitmap, effect.coordinatesParams, effect.type)
    }

    /** The effects differ from the session's in number, order or any edit. */
    fun containsChanges(): Boolean =
        effects.size != initialEffects.size || effects.zip(initialEffects).any { (current, saved) -> current !== saved }

    /** Writes the effects to the session file; files of removed effects are deleted. */
    fun saveEffects() = runBlocking(CoroutineDispatcherProvider.IO) {
        (initialEffects - effects.toSet()).forEach { deleteEffectFile(it) }
        // Runs inside runBlocking on the IO dispatcher, so the caller waits until removed files
        // are deleted and the session file is written.
        SessionJsonSerializer.serializeObjectEffects(
            sessionHelper.sessionParamsFile,
            SessionJsonSerializerHelper.prepareObjectEffectsForSerialization(effects, sessionHelper)
        )
        // The saved list becomes the new baseline: containsChanges turns false, and a later
        // discard returns here.
        initialEffects = effects
    }

    /** Back to the session's effects; files of effects added since are deleted. */
    fun discardChanges() {
        // Matched by uuid, so an effect that was only edited keeps its file, while one added since
        // the last save loses its file.
        effects.filter { effect -> initialEffects.none { it.uuid == effect.uuid } }.forEach { deleteEffectFile(it) }
        clearSelectedEffect()
        // The timeline's line count is reset from the saved effects as well.
        updateTimelineEffects(initialEffects)
        // The caption mirror is rebuilt from the saved effects; otherwise it would still list
        // captions added since.
        captionEffects = mapCaptionEffects(initialEffects)
        publishCaptions()
    }

    fun onScreenStarted() {
        // Paired with onScreenStopped, so connection changes are only listened to while the screen
        // is started.
        connectionManager.startListenConnectionChanges()
    }

    fun onScreenStopped() {
        // Playback is paused as well when the screen stops.
        setPlayState(false)
        connectionManager.stopListenConnectionChanges()
    }

    // Captions

    fun hasCaptions() = captionEffects.isNotEmpty()

    fun setCaptionsVisible(visible: Boolean) {
        // Sets the filtered list at once, without waiting for the next effect change. The
        // MediatorLiveData is a MutableLiveData, so the cast holds.
        captionsVisible = visible
        (boardEffects as MutableLiveData).value = visibleOnBoard(effects)
    }

    fun setCaptionsSheetState(state: CaptionsSheetState) {
        captionsSheetState.value = state
    }

    fun setCaptionsStatus(status: CaptionsProcessStatus) {
        captionsStatus = status
    }

    fun setCaptionsScrollerEnabled(enabled: Boolean) {
        // postValue allows calls from any thread; the value arrives later on the main thread.
        captionsScrollerEnabled.postValue(enabled)
    }

    fun setCaptionsPlaying(playing: Boolean) = setPlayState(playing)

    /** Opens the sheet at the language choice, or at the captions if the session has them. */
    fun startCaptions() {
        // Publishes the current captions so the preview list shows them when the sheet opens.
        setCaptionsSheetState(if (hasCaptions()) CaptionsSheetState.CaptionsPreview else CaptionsSheetState.LanguageSelection)
        publishCaptions()
    }

    /** New captions replace the current ones: back to the language choice. */
    fun createNewCaptions() {
        // All captions are removed before recognition runs again, and the board is set to show
        // captions.
        deleteAllCaptions()
        setCaptionsVisible(true)
        setCaptionsSheetState(CaptionsSheetState.LanguageSelection)
    }

    fun updateCaptionLanguage(language: com.fenriro.sdk.veui.captions.CaptionsLanguage) {
        selectedCaptionsLanguage.value = language
        captionLanguages.value = languageItems(language)
        // Saved in the session so the next editor opens with this language.
        sessionHelper.saveCaptionsLanguage(language)
    }

    /** Uploads the video's sound in the chosen language and asks for its captions. */
    fun requestCaptionsRestart() {
        // With no connection, the sheet shows NoInternet and nothing is uploaded.
        if (!hasConnection) {
            setCaptionsSheetState(CaptionsSheetState.NoInternet)
            return
        }
        // The sheet moves to Processing at 0 before the upload starts.
        setCaptionsSheetState(CaptionsSheetState.Processing(0))
        // Both calls run in viewModelScope, so clearing the view model cancels them.
        captionsProcess.upload(viewModelScope, selectedCaptionsLanguage.value!!, videoRanges)
        captionsProcess.transcribe(viewModelScope)
    }

    fun retryCaptions() {
        // Without a connection the screen gets restartEvent and decides what to do.
        if (hasConnection) requestCaptionsRestart() else restartEvent.value = Event(Unit)
    }

    fun stopCaptions() {
        // The sheet closes at once, without waiting for the process to stop.
        viewModelScope.launch { captionsProcess.stop() }
        captionsSheetState.value = CaptionsSheetState.Hidden
    }

    /** The recognised captions become caption effects, in place of any earlier ones. */
    fun onCaptionsListChanged(captions: List<CaptionsData>) {
        // Runs on the main dispatcher, deleting the old captions before the new ones are added, so
        // no caption is listed twice.
        viewModelScope.launch(CoroutineDispatcherProvider.main) {
            deleteAllCaptions()
            (this@BaseEffectEditorViewModel as ObjectEffectEditorViewModel).addCaptionsEffectsJob(captions)
        }
    }

    fun confirmCaptions() {
        // Saves every effect in the editor, not only the captions.
        saveEffects()
        captionsSheetState.value = CaptionsSheetState.Hidden
    }

    fun discardCaptionChanges() {
        discardChanges()
        captionsSheetState.value = CaptionsSheetState.Hidden
        // Captions mode also leaves the editor; in text mode only the sheet closes.
        captionsEventsFlow.tryEmit(CaptionsEvent(closeWithNavigation = captionsMode))
    }

    fun deleteAllCaptions() {
        // A copy is passed, because the mirror list is cleared right after.
        removeEffects(captionEffects.toList())
        captionEffects.clear()
        publishCaptions()
    }

    fun deleteSelectedCaption() {
        (selectedEffect as? ObjectEffect.TextEffect)?.let { caption ->
            removeEffect(caption)
            captionEffects.removeAll { it.uuid == caption.uuid }
            clearSelectedEffect()
            publishCaptions()
        }
    }

    fun startCaptionsStyleEditing(style: CaptionsStyle) {
        initialCaptionsStyle = style
    }

    fun restoreInitialCaptionStyle(current: CaptionsStyle) {
        // Re-renders only when the style really changed; without a saved style nothing happens.
        initialCaptionsStyle?.takeIf { it != current }?.let { applyCaptionsStyle(it) }
    }

    fun applyStyleToActiveCaption(style: CaptionsStyle) = applyCaptionsStyle(style)

    /** Every caption is drawn again in [style]. */
    fun applyCaptionsStyle(style: CaptionsStyle) {
        captionsStyle.value = style
        // Loops over a copy, because onEffectInserted removes and re-adds each caption in the
        // mirror list. Each caption keeps its position, and its size follows its new bitmap.
        captionEffects.toList().forEach { caption -> onEffectInserted(toCaptionEffect(caption.toCaptionsData(), caption)) }
    }

    /** The caption row at [position] is the checked one. */
    fun editCheckedCaption(position: Int) {
        // Exactly one row is checked; a position outside the list leaves every row unchecked.
        checkableCaptions.value = checkableCaptions.value.orEmpty().mapIndexed { i, item -> CheckableData(item.data, i == position) }
    }

    fun seekToCheckedCaption(position: Int) {
        // An index outside the list is ignored.
        checkableCaptions.value?.getOrNull(position)?.let { setVideoPosition(it.data.startTime.toInt(), true, false) }
    }

    fun selectCaption(id: UUID) {
        editingCaptionId = id
        publishCaptions()
    }

    fun seekToEditingCaption(id: UUID) {
        // An unknown id is ignored.
        captionEffects.firstOrNull { it.uuid.uuid == id }?.let { setVideoPosition(it.startOnTimelineMs.toInt(), true, false) }
    }

    fun togglePlaybackForEditingCaption() {
        // The captions are republished after the toggle, so the editing row's loading mark follows
        // the new play state.
        togglePlayState()
        publishCaptions()
    }

    fun clearEditingCaption() {
        // Clearing the id unchecks every row; playback is also stopped.
        editingCaptionId = null
        setPlayState(false)
        publishCaptions()
    }

    fun updatePlayableSegmentForEditing() {
        // Searches the captions sorted by start time; when no caption is being edited, the index
        // −1 becomes 0, the first caption.
        val index = sortedCaptions().indexOfFirst { it.uuid.uuid == editingCaptionId }
        playableSegment.value = PlayableSegment(max(index, 0), false)
    }

    /** Captions whose text was changed in the editing list get the new text. */
    fun applyCaptionChanges(texts: Map<CaptionsData, String>) {
        // Only captions whose text differs are rebuilt; entries with an unknown uuid are skipped.
        texts.forEach { (data, text) ->
            captionEffects.firstOrNull { it.uuid.uuid == data.uuid }?.takeIf { it.appearanceParams.text != text }?.let {
                onEffectInserted(toCaptionEffect(data.copy(text = text), it))
            }
        }
    }

    fun onPlayableSegmentChanged(segment: PlayableSegment) {
        playableSegment.value = segment
    }

    /** A caption effect showing [data]'s text in the captions style, at the foot of the video. */
    fun toCaptionEffect(data: CaptionsData, previous: ObjectEffect.TextEffect? = null): ObjectEffect.TextEffect {
        // Colour resources are looked up from the style's colour: the true call gives the text
        // colour, the false call the background colour.
        val style = captionsStyle.value!!
        val foreground = colorProvider.findColorResource(style.color, true)
        val background = colorProvider.findColorResource(style.color, false)
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = context.resources.getDimension(R.dimen.captions_text_size)
            color = ContextCompat.getColor(context, foreground)
            // A typeface index outside fonts keeps the default typeface and leaves the font name
            // empty.
            fonts.getOrNull(style.typefaceIndex)?.let { typeface = it.typeface }
        }
        val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, background) }
        // Each line of the caption text is drawn as its own line of the bitmap.
        val bitmap = context.multipleTextAsBitmap(
            data.text.lines(), null, paint, backgroundPaint, style.fillBackground, style.alignment.value,
            context.resources.getDimension(R.dimen.captions_text_padding), context.resources.getDimension(R.dimen.captions_text_padding)
        )
        val videoSize = preferredVideoSize
        return ObjectEffect.TextEffect(
            uuid = ParcelUuid(data.uuid),
            startOnTimelineMs = data.startTime,
            effectDurationMs = data.endTime - data.startTime,
            timelineIndex = 0,
            coordinatesParams = previous?.coordinatesParams?.copy(width = bitmap.width.toFloat(), height = bitmap.height.toFloat())
                ?: getCenterEffectCoordinatesParams(
                    y = videoSize.height * CAPTIONS_TOP_RATIO, effectWidth = bitmap.width, effectHeight = bitmap.height, videoSize = videoSize
                ),
            appearanceParams = TextOnVideoAppearanceParams(
                text = data.text, link = null, alignmentType = style.alignment.index, foregroundColorRes = foreground,
                backgroundColorRes = background, typefaceIndex = style.typefaceIndex, isTextFillBackground = style.fillBackground,
                textFontName = fonts.getOrNull(style.typefaceIndex)?.name.orEmpty(), isCaptionEffect = true
            ),
            bitmap = bitmap,
            isCaption = true
        )
    }

    /**
     * End time is start plus duration: a caption at 1 200 ms lasting 800 ms ends at 2 000 ms.
     */
    private fun ObjectEffect.TextEffect.toCaptionsData() =
        CaptionsData(uuid.uuid, startOnTimelineMs, startOnTimelineMs + effectDurationMs, appearanceParams.text)

    /**
     * Both caption lists and updatePlayableSegmentForEditing use this order, so their positions
     * match.
     */
    private fun sortedCaptions() = captionEffects.sortedBy { it.startOnTimelineMs }

    /** The caption lists of both sheets follow the caption effects. */
    private fun publishCaptions() {
        val captions = sortedCaptions()
        // In the preview list no row is checked; editCheckedCaption checks one later.
        checkableCaptions.value = captions.map { CheckableData(it.toCaptionsData(), false) }
        // Only the caption being edited shows loading, and only while playback runs.
        val playing = playState.value == true
        checkableCaptionItems.value = captions.map {
            val editing = it.uuid.uuid == editingCaptionId
            CheckableData(CaptionsSegmentItem(it.toCaptionsData(), editing && playing), editing)
        }
    }

    /**
     * Every language is listed, and only the one equal to selected is marked.
     */
    private fun languageItems(selected: com.fenriro.sdk.veui.captions.CaptionsLanguage) =
        com.fenriro.sdk.veui.captions.CaptionsLanguage.values().map { CaptionsLanguage(it, it == selected) }

    /**
     * Hiding affects only what the board shows; the effects stay in the list.
     */
    private fun visibleOnBoard(list: List<ObjectEffect>) = if (captionsVisible) list else list.filterNot { it.isCaptionEffect }

    private fun insertIndex(startMs: Long): Int =
        getCurrentTimelineIndex(effects, startMs, objectEditorConfig.minEffectDurationMs) ?: timelineSize++

    private fun availableDurationMs(startMs: Long): Long =
        min(objectEditorConfig.maxEffectDurationMs, max(videoDuration - startMs, objectEditorConfig.minEffectDurationMs))

    companion object {
        // A fixed tag string; nothing in this class reads it.
        const val TAG = "EffectEditorViewModel"

        /** Captions sit at 80 % of the video's height. */
        private const val CAPTIONS_TOP_RATIO = 0.8f
    }
}
