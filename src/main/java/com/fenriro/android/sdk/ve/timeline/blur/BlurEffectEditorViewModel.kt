/*
 * Edits blur regions on an object timeline: it builds blur effects with their mask bitmaps, keeps
 * the effect list that the base view model shows in step with the effects repository that renders
 * them, and writes them to the session file. initPlayer stores the video ranges in the duration
 * helper and then launches restoreEffects. That reads the session file on the IO dispatcher,
 * rebuilds the effects, and on the main dispatcher sets savedEffects and timelineSize before
 * registering each blur in the repository. Later edits go through applyEffectUpdate, which updates
 * the repository copy of a blur before the list. savedEffects is the snapshot that
 * containsChanges, discardChanges, saveEffects and isEffectFile compare the live list against.
 */
package com.fenriro.android.sdk.ve.timeline.blur

import com.fenriro.android.sdk.ve.timeline.actions.ActionsProvider
import android.content.Context
import android.graphics.Matrix
import android.os.ParcelUuid
import android.util.Size
import android.view.SurfaceHolder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.android.sdk.ve.timeline.ObjectTimelineBaseViewModel
import com.fenriro.android.sdk.ve.timeline.TimelineBaseViewModel
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.VibrationManager
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.effects.ve.blur.MaskReloader
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.ext.setCoordinates
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.SessionJsonSerializerHelper
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect.BlurEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect.StickerEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect.TextEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.veui.domain.getCenterEffectCoordinatesParams
import com.fenriro.sdk.veui.ext.createBlurMaskBitmap
import com.fenriro.sdk.veui.ext.drawBlurMask
import com.fenriro.android.sdk.ve.timeline.config.ObjectEditorConfig
import com.fenriro.android.sdk.ve.timeline.model.ActionButtonModel
import com.fenriro.android.sdk.ve.timeline.timelineui.TimelineAlert
import java.io.File
import java.util.UUID
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import com.fenriro.android.sdk.ve.timeline.R

/**
 * Members used here but not declared here, such as effects, effectsRepository, videoPosition,
 * videoDuration, preferredVideoSize, setEffectListInternal and updateEffect, come from the
 * ObjectTimelineBaseViewModel side.
 */
internal class BlurEffectEditorViewModel(
    private val context: Context,
    videoPlayerProvider: VideoPlayerProvider,
    maskRenderFactory: IMaskRendererFactory,
    effectsRepository: EffectsRepository,
    mediaSizeResolver: MediaSizeResolver,
    vibrationManager: VibrationManager,
    timelineDurationFormatter: DurationFormatter,
    sessionHelper: EditorSessionHelper,
    mediaResolutionProvider: MediaResolutionProvider,
    playerScaleType: PlayerScaleType,
    aspectRatioProvider: AspectRatioProvider,
    thumbAspectProvider: ThumbAspectProvider,
    private val objectEditorConfig: ObjectEditorConfig,
    val confirmationDialogProvider: ConfirmationDialogProvider,
    private val actionsProvider: ActionsProvider,
    thumbCollectorsCache: ThumbCollectorsCache,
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
     * Read only by restoreEffects, to choose which restored blur starts selected. When it is null
     * or matches no blur, the last restored blur is chosen.
     */
    var sessionUuid: ParcelUuid? = null
    /**
     * Number of timeline lines shown, also exposed as timelineCount. It is reset after restore,
     * grown by findInsertIndex and insertTimelineSlot, and shrunk by calculateExcessLines.
     */
    private var timelineSize: Int = objectEditorConfig.defaultTimelinesCount
    /**
     * Set to true by showConfirmation; observers read it through getShowDialogEvent.
     */
    private val showDialogEvent: MutableLiveData<Event<Boolean>> = MutableLiveData()

    private var objectAreaSize = Size(0, 0)

    val tag: String = "BlurEditorViewModel"

    override val collectorKey: String = "BlurEditor"

    /**
     * Turns total timeline positions into TimeBundle values. The mapping uses the video ranges
     * that initPlayer gives it.
     */
    private val durationHelper = DurationHelper()

    /**
     * Created as a new identity Matrix and passed to setCoordinates whenever replaceEffect builds
     * rect params for a blur.
     */
    private val videoMatrix: Matrix = Matrix()

    /**
     * Assigned only in restoreEffects, so it holds the effect list as it was read from the session
     * file.
     */
    private var savedEffects: List<ObjectEffect> = emptyList()

    companion object

    /**
     * getCurrentTimelineIndex returns null when no existing line can take the effect. This method
     * then grows timelineSize and returns the new last index. Example: with 3 lines and no free
     * place, timelineSize becomes 4 and 3 is returned.
     */
    fun findInsertIndex(
        currentEffects: List<ObjectEffect>,
        startPositionMs: Long,
        minDurationMs: Long,
    ): Int {
        val timelineIndex = getCurrentTimelineIndex(currentEffects, startPositionMs, minDurationMs)
        return if (timelineIndex == null) {
            // No free place on the existing lines: add a new line at the bottom
            timelineSize++
            getTimelineSize() - 1
        } else {
            timelineIndex
        }
    }

    /**
     * Looks up the repository copy by uuid. Nothing happens when it is missing or its drawable is
     * not a MaskReloader. Start and end are stored both as total positions and as time bundles.
     * Example: start 1500 with duration 3000 gives an end of 4500. The mask reload is requested
     * only after the repository holds the new timing.
     */
    fun updateInRepository(effect: ObjectEffect.BlurEffect) {
        effectsRepository.findEffect(effect.uuid.uuid)?.let { typedEffect ->
            val drawable = typedEffect.drawable
            if (drawable !is MaskReloader) return

            val startMs = effect.startOnTimelineMs.toInt()
            val endMs = startMs + effect.effectDurationMs.toInt()
            val startBundle = durationHelper.getTimeBundleFromTotalPosition(startMs)
            val endBundle = durationHelper.getTimeBundleFromTotalPosition(endMs)
            typedEffect.setStart(startBundle, startMs)
            typedEffect.setEnd(endBundle, endMs)
            effectsRepository.updateEffect(typedEffect)
            drawable.requestMaskReload()
        }
    }

    /**
     * Registers a blur for rendering. It converts its coordinates into RectParams and wraps a blur
     * drawable built from its mask bitmap and square size in a VisualTimedEffect. The removal by
     * uuid comes first so that a uuid already in the repository is replaced rather than added
     * twice.
     */
    private fun replaceEffect(effect: ObjectEffect.BlurEffect) {
        val params = RectParams().apply {
            val coordinatesParams = effect.coordinatesParams
            setCoordinates(
                coordinatesParams.x,
                coordinatesParams.y,
                coordinatesParams.width,
                coordinatesParams.height,
                coordinatesParams.scale,
                coordinatesParams.rotation,
                videoMatrix
            )
        }
        effectsRepository.removeEffect(effect.uuid.uuid)
        effectsRepository.addEffect(
            createVisualTypedEffect(
                VideoEffectsHelper.createBlurEffect(
                    effect.uuid.uuid,
                    effect.maskBitmap,
                    params,
                    effect.squareSize
                ),
                effect.startOnTimelineMs.toInt(),
                effect.effectDurationMs.toInt()
            )
        )
    }

    /**
     * Does nothing when no effect is selected. Otherwise the rendering copy is removed before the
     * base class removes the effect from the list.
     */
    override fun removeSelectedEffect() {
        val effect = selectedEffect ?: return
        effectsRepository.removeEffect(effect.uuid.uuid)
        super.removeSelectedEffect()
    }

    /**
     * The end is derived from start plus duration, as a position and as a bundle. Example: start
     * 2000 and duration 5000 give an end of 7000.
     */
    fun createVisualTypedEffect(
        drawable: VisualEffectDrawable,
        startMs: Int,
        durationMs: Int,
    ): VisualTimedEffect {
        val startBundle: TimeBundle = durationHelper.getTimeBundleFromTotalPosition(startMs)
        val endBundle: TimeBundle = durationHelper.getTimeBundleFromTotalPosition(startMs + durationMs)
        return VisualTimedEffect(drawable, startBundle, startMs, endBundle, startMs + durationMs)
    }

    /**
     * Blocks the calling thread until done. List subtraction uses equality, so any effect not
     * equal to a saved one, including an edited copy, is passed to deleteEffectFile. Each saved
     * effect is then applied again to the repository and the list.
     */
    fun discardChanges() = runBlocking {
        val addedEffects = effects - savedEffects
        for (effect in addedEffects) {
            deleteEffectFile(effect)
        }

        for (effect in savedEffects) {
            applyEffectUpdate(effect)
        }
    }

    /**
     * Blocks the calling thread. Files of saved effects that are no longer in the list are deleted
     * first, and then the whole current list is written to the session file on the IO dispatcher.
     */
    fun saveEffects() {
        runBlocking {
            val removedEffects = savedEffects - effects
            for (effect in removedEffects) {
                deleteEffectFile(effect)
            }
            serializeEffects(effects)
        }
    }

    /**
     * Blocks effect creation when the time left after the playhead is shorter than the minimum
     * effect length. A missing position counts as 0. Example: duration 10000, position 8500 and
     * minimum 2000 leave 1500, so NotEnoughDuration is returned.
     */
    override val blockingError: TimelineAlert?
        get() {
            val currentDuration = videoPosition.value ?: 0
            return if (videoDuration - currentDuration < objectEditorConfig.minEffectDurationMs) {
                TimelineAlert.NotEnoughDuration
            } else {
                null
            }
        }

    fun getTimelineActions(): List<ActionButtonModel> {
        val actions = actionsProvider.provide()
        // Every provided action is wrapped with the second argument fixed to true.
        return actions.map { backgroundAction -> ActionButtonModel(backgroundAction, true) }
    }

    fun getShowDialogEvent(): LiveData<Event<Boolean>> = showDialogEvent

    fun getMaxEffectsCount(): Int = objectEditorConfig.maxEffectsCount

    fun getMinDurationMs(): Long = objectEditorConfig.minEffectDurationMs

    /**
     * A video duration of 0 falls back to the configured maximum; otherwise the shorter of the two
     * is used. Example: video 8000 and maximum 15000 give 8000.
     */
    fun getAvailableDurationMs(): Long {
        return if (videoDuration != 0L) {
            min(videoDuration, objectEditorConfig.maxEffectDurationMs)
        } else {
            objectEditorConfig.maxEffectDurationMs
        }
    }


    fun getObjectEditorConfig(): ObjectEditorConfig = objectEditorConfig

    fun showConfirmation() {
        showDialogEvent.value = Event(true)
    }

    fun getTimelineSize(): Int {
        return timelineSize
    }

    override val timelineCount: Int get() = timelineSize

    /**
     * Always adds one line. When withNewTimeline is set, every blur is replaced by a copy one line
     * lower, while other effect kinds keep their indices.
     */
    fun insertTimelineSlot(withNewTimeline: Boolean) {
        timelineSize++

        if (withNewTimeline) {
            // The new line is added on top, so every blur effect moves one line down
            val mutableEffects = getCurrentBlurEffects().map {
                it.copy(timelineIndex = it.timelineIndex + 1)
            }
            setEffectListInternal((effects - getCurrentBlurEffects().toSet()) + mutableEffects, true)
        }
    }

    /**
     * Builds a blur effect without adding it anywhere; addBlurEffect does that. It starts at the
     * playhead, lasts getAvailableDurationMs, and takes its line from findInsertIndex, which may
     * add a line. The square is centred in preferredVideoSize, and the mask bitmap covers the
     * whole preferredVideoSize.
     */
    fun createBlurEffect(type: BlurEffect.ShapeType): BlurEffect {
        val startOnTimelineMs = videoPosition.value ?: 0
        val blurEffectSize = context.resources.getDimensionPixelSize(R.dimen.blur_effect_size)

        val currentEffects = getCurrentBlurEffects()

        val timelineIndex = findInsertIndex(
            currentEffects,
            startOnTimelineMs.toLong(),
            getAvailableDurationMs()
        )
        // The title number is one more than the highest among current blurs. Example: numbers 1
        // and 3 give 4, and no blurs give 1.
        val effectTitleIndex = (currentEffects
            .mapNotNull { it.titleIndex }
            .maxOrNull() ?: 0) + 1
        val title = context.getString(R.string.action_blur_effect_title, effectTitleIndex)

        val squareSize = context.resources.getDimensionPixelSize(R.dimen.blur_square_size)

        val coordinatesParams = getCenterEffectCoordinatesParams(
            0f, 0f, blurEffectSize, blurEffectSize, preferredVideoSize
        )

        val maskBitmap = createBlurMaskBitmap(
            preferredVideoSize.width, preferredVideoSize.height, coordinatesParams, type
        )

        val effect = BlurEffect(
            uuid = ParcelUuid(UUID.randomUUID()),
            startOnTimelineMs = startOnTimelineMs.toLong(),
            effectDurationMs = getAvailableDurationMs(),
            timelineIndex = timelineIndex,
            coordinatesParams = coordinatesParams,
            creationTimestampMs = System.currentTimeMillis(),
            selected = true,
            type = type,
            maskBitmap = maskBitmap,
            squareSize = squareSize,
            title = title,
            titleIndex = effectTitleIndex
        )

        return effect
    }

    fun getCurrentBlurEffects() = effects.filterIsInstance<BlurEffect>()

    override fun applyEffect(effect: ObjectEffect) = selectEffectInTimeline(effect)

    /**
     * Changes the selected flag on the existing objects instead of making copies, and hands the
     * matching blur to setSelectedEffect. The rebuilt list keeps non-blur effects in their order
     * and places all blurs after them.
     */
    fun selectEffectInTimeline(effect: ObjectEffect) {
        val currentBlurEffects = getCurrentBlurEffects()
        val updatedEffects = currentBlurEffects.map {
            if (it.uuid == effect.uuid) {
                it.selected = true
                if (it.selected) {
                    setSelectedEffect(it)
                }
            } else {
                it.selected = false
            }
            it
        }
        setEffectListInternal((effects - currentBlurEffects.toSet()).toMutableList() + updatedEffects)
    }

    /**
     * Every blur loses its selected flag in place, and the list is rebuilt with the blurs placed
     * after the other effects.
     */
    override fun clearSelectedEffect() {
        super.clearSelectedEffect()
        val currentBlurEffects = getCurrentBlurEffects()
        currentBlurEffects.forEach { it.selected = false }
        setEffectListInternal((effects - currentBlurEffects.toSet()).toMutableList() + currentBlurEffects)
    }

    /**
     * True for any effect not equal to one in the restored snapshot, that is, one added or edited
     * since restore.
     */
    override fun isEffectFile(effect: ObjectEffect): Boolean {
        return effect !in savedEffects
    }

    /**
     * Moves text, sticker and blur effects up by topOffset lines. Effects of any other kind are
     * left out of the result. Example: index 3 with offset 2 becomes 1.
     */
    override fun applyExcessLines(
        topOffset: Int, effects: List<ObjectEffect>,
    ): List<ObjectEffect> {
        return effects.mapNotNull { effect ->
            val timelineIndex = effect.timelineIndex
            when (effect) {
                is TextEffect -> effect.copy(
                    timelineIndex = timelineIndex - topOffset
                )

                is StickerEffect -> effect.copy(timelineIndex = timelineIndex - topOffset)

                is BlurEffect -> effect.copy(timelineIndex = timelineIndex - topOffset)

                else -> null
            }
        }
    }

    /**
     * Trims only when there are more lines than the configured default. Top is the lowest used
     * line, minus one when a new line is being added, and it is clamped at 0. Bottom is the first
     * line after the content, but never less than top plus the default. Example: default 3, 6
     * lines, indices [2, 3]: top 2, bottom max(4, 5) = 5, bottom excess 1. The size then becomes 5
     * and, after removing top, 3, and ExcessLines(2, 1) is returned.
     */
    override fun calculateExcessLines(
        effects: List<ObjectEffect>,
        withNewTimeline: Boolean,
    ): TimelineBaseViewModel.ExcessLines {
        val excessLines = if (getTimelineSize() > objectEditorConfig.defaultTimelinesCount) {
            val timelineIndices = effects.map { it.timelineIndex }
            var top = timelineIndices.minOrNull() ?: 0
            if (withNewTimeline) {
                top--
            }
            // Empty bottom lines go too, down to the default count.
            val bottom = max((timelineIndices.maxOrNull() ?: (objectEditorConfig.defaultTimelinesCount - 1)) + 1,
                max(top, 0) + objectEditorConfig.defaultTimelinesCount)
            val bottomExcess = max(getTimelineSize() - bottom, 0)
            TimelineBaseViewModel.ExcessLines(max(top, 0), bottomExcess).also { timelineSize -= bottomExcess }
        } else {
            TimelineBaseViewModel.ExcessLines(0, 0)
        }
        // Applied in both branches; in the second, top is 0 and nothing changes.
        timelineSize -= excessLines.top
        return excessLines
    }

    /**
     * The ranges are set before restore is launched, so the time bundles computed for restored
     * blurs use them.
     */
    override fun initPlayer(surfaceHolder: SurfaceHolder, videoRanges: List<VideoRecordRange>) {
        super.initPlayer(surfaceHolder, videoRanges)
        durationHelper.setVideoRanges(videoRanges)
        viewModelScope.launch { restoreEffects() }
    }

    fun setObjectEffectAreaSize(size: Size) {
        objectAreaSize = size
    }

    /**
     * Any difference in size counts as a change. Otherwise effects are compared position by
     * position, so a reordered list also counts.
     */
    fun containsChanges(): Boolean {
        val currentEffects = effects
        if (currentEffects.size != savedEffects.size) return true

        // Effects are replaced by copies on every edit, so identity tells whether one was changed
        return currentEffects.zip(savedEffects).any { (current, saved) -> current !== saved }
    }

    /**
     * Only text, sticker and blur entries are rebuilt, and other kinds are dropped. Text bitmaps
     * are loaded through sessionHelper. Blur masks are not read from the file but redrawn from the
     * stored coordinates and shape.
     */
    private suspend fun restoreEffects() = withContext(CoroutineDispatcherProvider.IO) {
        val persistedEffects = SessionJsonSerializer.deserializeEditorEffects(sessionHelper.sessionParamsFile).objectEffects

        val restoredEffects = persistedEffects.mapNotNull { persist ->
            when (persist) {
                is SerializableObjectEffectParams.Text -> {
                    val bitmap = sessionHelper.getTextBitmap(persist.bitmapUri)

                    TextEffect(
                        uuid = persist.uuid,
                        startOnTimelineMs = persist.startOnTimelineMs,
                        effectDurationMs = persist.effectDurationMs,
                        timelineIndex = persist.timelineIndex,
                        coordinatesParams = persist.coordinatesParams,
                        creationTimestampMs = persist.creationTimestampMs,
                        appearanceParams = persist.appearanceParams,
                        bitmap = bitmap
                    )
                }

                is SerializableObjectEffectParams.Sticker -> {
                    StickerEffect(
                        uuid = persist.uuid,
                        coordinatesParams = persist.coordinatesParams,
                        startOnTimelineMs = persist.startOnTimelineMs,
                        effectDurationMs = persist.effectDurationMs,
                        timelineIndex = persist.timelineIndex,
                        creationTimestampMs = persist.creationTimestampMs,
                        uri = persist.uri,
                        isHiRes = persist.isHiRes,
                        title = persist.title,
                        hiResUrl = persist.hiResUrl
                    )
                }

                is SerializableObjectEffectParams.Blur -> {
                    // A stored blur whose shape is neither circle nor square is dropped from the
                    // restored list.
                    val type = if (BlurEffect.ShapeType.isCircle(persist.type)) {
                        BlurEffect.ShapeType.Circle
                    } else if (BlurEffect.ShapeType.isSquare(persist.type)) {
                        BlurEffect.ShapeType.Square
                    } else return@mapNotNull null

                    val maskBitmap = createBlurMaskBitmap(
                        preferredVideoSize.width,
                        preferredVideoSize.height,
                        persist.coordinatesParams,
                        type
                    )

                    BlurEffect(
                        uuid = persist.uuid,
                        coordinatesParams = persist.coordinatesParams,
                        startOnTimelineMs = persist.startOnTimelineMs,
                        effectDurationMs = persist.effectDurationMs,
                        timelineIndex = persist.timelineIndex,
                        creationTimestampMs = persist.creationTimestampMs,
                        selected = false,
                        title = persist.title,
                        titleIndex = persist.titleIndex,
                        type = type,
                        maskBitmap = maskBitmap,
                        squareSize = persist.squareSize,
                    )
                }

                else -> null
            }
        }

        val blurEffects = restoredEffects.filterIsInstance<BlurEffect>()
        // Highest line index used by a blur, or -1 when there are no blurs. Example: indices 0 and
        // 4 with a default of 3 give timelineSize max(3, 5) = 5.
        val currentSize = blurEffects.maxByOrNull { it.timelineIndex }?.timelineIndex ?: -1
        // State is written on the main dispatcher, while the file reading above runs on IO.
        withContext(CoroutineDispatcherProvider.main) {
            timelineSize = max(getObjectEditorConfig().defaultTimelinesCount, currentSize + 1)
            savedEffects = restoredEffects
            if (blurEffects.isNotEmpty()) {
                val selected = blurEffects
                    .firstOrNull { it.uuid == sessionUuid }
                    ?: blurEffects.last()

                setSelectedEffect(selected)
                selected.selected = true
            }

            // The list is set before the blurs are registered, so getCurrentBlurEffects below
            // reads the restored blurs.
            setEffectListInternal(restoredEffects)
            getCurrentBlurEffects().forEach { effect ->
                replaceEffect(effect)
            }
        }
    }

    /**
     * For a blur, the repository is updated before the list; the result is whatever updateEffect
     * returns.
     */
    fun applyEffectUpdate(updated: ObjectEffect): Boolean {
        if (updated is ObjectEffect.BlurEffect) {
            updateInRepository(updated)
        }
        return updateEffect(updated)
    }

    /**
     * prepareObjectEffectsForSerialization converts the effects, with sessionHelper passed along,
     * before the converted entries are written to the session file.
     */
    private suspend fun serializeEffects(effects: List<ObjectEffect>) = withContext(CoroutineDispatcherProvider.IO) {
        val file: File = sessionHelper.sessionParamsFile
        val effectsToSerialize = SessionJsonSerializerHelper.prepareObjectEffectsForSerialization(
            effects,
            sessionHelper
        )
        SessionJsonSerializer.serializeObjectEffects(file, effectsToSerialize)
    }

    /**
     * Order: register for rendering, append to the list, then select. Selecting moves all blurs to
     * the end of the list.
     */
    fun addBlurEffect(shapeType: BlurEffect.ShapeType) {
        val blurEffect = createBlurEffect(shapeType)
        replaceEffect(blurEffect)

        setEffectListInternal(effects + blurEffect)

        selectEffectInTimeline(blurEffect)
    }

    fun onTimelineActionStarted() {
        makeOneShotVibration(objectEditorConfig.vibrationDurationMs)
    }

    /**
     * Only caption effects are handled here, using both the old and the new coordinates.
     */
    fun updateCaptionCoordinates(
        effect: ObjectEffect,
        coordinatesParams: ObjectEffectCoordinatesParams,
    ) {
        if (effect.isCaptionEffect) {
            applyCoordinatesToCaptions(effect.coordinatesParams, coordinatesParams)
        }
    }

    /**
     * Caption effects are skipped here, because updateCaptionCoordinates handles them. The copy is
     * a new object with a fresh timestamp, so containsChanges sees it as changed. For a blur, the
     * mask is redrawn before applyEffectUpdate asks the repository to reload it. A data class copy
     * holds the same maskBitmap object as the original, so the drawing changes both.
     */
    fun updateEffectCoordinates(
        effect: ObjectEffect,
        coordinatesParams: ObjectEffectCoordinatesParams,
    ) {
        if (!effect.isCaptionEffect) {
            val updated = when (effect) {
                is ObjectEffect.TextEffect -> {
                    effect.copy(
                        coordinatesParams = coordinatesParams,
                        creationTimestampMs = System.currentTimeMillis()
                    )
                }
                is ObjectEffect.StickerEffect -> {
                    effect.copy(
                        coordinatesParams = coordinatesParams,
                        creationTimestampMs = System.currentTimeMillis()
                    )
                }
                is ObjectEffect.BlurEffect -> {
                    effect.copy(
                        coordinatesParams = coordinatesParams,
                        creationTimestampMs = System.currentTimeMillis()
                    ).also { updated ->
                        updateMaskBitmap(updated)
                    }
                }
                else -> return
            }
            applyEffectUpdate(updated)
        }
    }

    /**
     * Draws into the effect's existing bitmap in place rather than allocating a new one.
     */
    fun updateMaskBitmap(effect: ObjectEffect.BlurEffect) {
        drawBlurMask(effect.maskBitmap, effect.coordinatesParams, effect.type)
    }
}
