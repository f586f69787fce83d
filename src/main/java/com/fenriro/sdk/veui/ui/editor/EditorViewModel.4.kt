package com.fenriro.sdk.veui.ui.editor

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelUuid
import android.util.Log
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.effects.EffectProvider
import com.fenriro.sdk.core.effects.SpeedEffectDrawable
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.effects.ve.mask.MaskDrawable
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.TypedTimedEffect
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.domain.ActionEffectsHelper
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams
import com.fenriro.sdk.veui.domain.TimeLineEntryPosition
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.ext.createBlurMaskBitmap
import com.fenriro.sdk.veui.ext.deepCopy
import com.fenriro.sdk.veui.ext.findEffectByUuid
import com.fenriro.sdk.veui.ext.replace
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import com.fenriro.sdk.veui.ui.EffectsData
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Stack
import java.util.UUID
import kotlin.coroutines.EmptyCoroutineContext

class EditorViewModel(
    private val context: Context,
    private val arEffectHandler: EditorAREffectHandler,
    private val sessionHelper: EditorSessionHelper,
    private val editorEffects: EditorEffects,
    private val effectsRepository: EffectsRepository,
    private val aspectRatioProvider: AspectRatioProvider,
    private val durationFormatter: DurationFormatter,
    private val durationHelper: DurationHelper
) : EditorBaseViewModel(), VideoThumbsMessageConsumer {
    /**
     * Keys for effect screens, separate from the serialized type codes 1, 3, 4 and 8 used when
     * restoring effects.
     */
    companion object {
        private const val KEY_TIME_EFFECTS = 2002
        private const val KEY_VISUAL_EFF = 2001
        private const val KEY_MASK_EFF = 1001
    }

    private val visualEffectsAsync: Deferred<List<Effect>> by lazy { CompletableDeferred<List<Effect>>() }
    private val timeEffectsAsync: Deferred<List<Effect>> by lazy { CompletableDeferred<List<Effect>>() }

    private val effectsData = MediatorLiveData<EffectsData>()


    private val effectHistoryData = MutableLiveData<Stack<ArrayList<TimeLineEntryPosition>>>()

    private val objectsEffectsData = MutableLiveData<Set<ObjectEffect>>()

    private var draftWaitSavingJob: Job? = null
    private var supportsCaptionsProcessing: Boolean = false

    private var isPipApplied = false

    // History of timeline positions, kept separately for each effect type
    private var visualEffectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()
    private var maskEffectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()
    private var timeEffectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()
    private var actionEffectsHelper: ActionEffectsHelper? = null

    private fun findEffectToRestore(
        uuid: UUID,
        action: (TypedTimedEffect<*>) -> Unit
    ) {
        // Does nothing when no helper exists yet or the uuid is not among its current effects.
        actionEffectsHelper?.currentEffects?.findEffectByUuid(uuid)?.let(action)
    }

    /**
     * Null when no provider matches or the provided drawable is not visual, so a saved entry of
     * another kind is dropped rather than misbuilt.
     */
    private fun convertToVisualTimedEffect(effectInfo: SerializableTimedEffectParams): VisualTimedEffect? =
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
    //endregion

    private fun ifMask(
        drawable: EffectDrawable,
        action: (drawable: MaskDrawable) -> Unit
    ) {
       if (drawable is MaskDrawable) action(drawable)
    }

    /**
     * The effect file is found by a name (without extension) equal to the effect uuid; only the
     * first match is deleted, and an unreadable folder deletes nothing.
     */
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
                // Each candidate provider builds a drawable just to compare its simple class name;
                // the first match wins, and none gives null.
                1 -> editorEffects.visual.find { it.provide().javaClass.simpleName == drawableClassName }
                8 -> editorEffects.transitions.find { it.provide().javaClass.simpleName == drawableClassName }
                3 -> editorEffects.time.find { it.provide().javaClass.simpleName == drawableClassName }
                // AR masks match on the mask URI string stored in additionalInfo, not on a class
                // name; null if the mask list has not loaded yet or holds no such URI.
                4 -> arEffectHandler.arMasksData.value?.find { it.effectUri.toString() == additionalInfo }?.let { effect ->
                    object : EffectProvider<EffectDrawable> {
                        override fun provide(): EffectDrawable = MaskDrawable(effect)
                    }
                }
                else -> null
            }
        }

    /**
     * If the saved mask bitmap cannot be read, the mask is redrawn from the stored coordinates at
     * the preferred video size; only circle and square shapes can be redrawn, any other shape
     * yields null.
     */
    private suspend fun getBlurMaskBitmap(effect: SerializableObjectEffectParams.Blur): Bitmap? =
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
                    getPreferredVideoSize().width,
                    getPreferredVideoSize().height,
                    effect.coordinatesParams,
                    shapeType
                )
            }
        }

    private fun loadHiResGif(uuid: ParcelUuid, uri: Uri, fileImgUri: String) {
        viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            sessionHelper.loadHiResGif(uri, fileImgUri)
            // LiveData value must be set on the main thread, so the sticker update switches back
            // after the IO load.
            withContext(Dispatchers.Main) {
                handleLoadHiResStickerResult(uuid)
            }
        }
    }

    private fun destroyCaptions() {
        // Runs only when captions processing was enabled; the launch is tied to viewModelScope and
        // is cancelled with it.
        if (supportsCaptionsProcessing) {
            Log.d("EditorViewModel", "Destroy captions")
            viewModelScope.launch(EmptyCoroutineContext) {
                sessionHelper.destroyCaptions()
            }
        }
    }

    val canShowCaptions: Boolean
        get() {
            val isSupportedLicense = FenriroLicenseManager.getLicense().supportsClosedCaptions
            // Captions need both a licence that allows them and no picture-in-picture applied.
            return isSupportedLicense && !isPipApplied
        }

    private fun getAppliedMusicEffects(): List<MusicEffect> = effectsRepository.musicEffects

    private fun launchDraftSavingNotifyJob() {
        // Only the latest notify coroutine stays alive; a pending one is cancelled first.
        draftWaitSavingJob?.cancel()
        draftWaitSavingJob = viewModelScope.launch(EmptyCoroutineContext) {
            launchDraftSavingNotifyCoroutine(this@EditorViewModel, this)
        }
    }

    private fun getCurrentBlurEffects(): List<ObjectEffect.BlurEffect> =
        getCurrentObjectEffects().filterIsInstance<ObjectEffect.BlurEffect>()

    /**
     * Unknown ids get an empty stack rather than failing.
     */
    private fun getCurrentEffectsByType(effectTypeId: Int): Stack<TypedTimedEffect<*>> = when (effectTypeId) {
        KEY_VISUAL_EFF -> effectsRepository.visualEffects()
        KEY_TIME_EFFECTS -> effectsRepository.timeEffects()
        KEY_MASK_EFF -> effectsRepository.maskEffects()
        else -> Stack()
    }

    private fun getTotalDurationFormatted(): String {
        return context.getString(R.string.track_cut_duration_format).format(durationFormatter.format(durationHelper.totalDuration))
    }

    private fun loadEffects(type: Int) {
        // The list is emptied before loading so observers do not show the previous type's effects
        // meanwhile.
        effectsData.value = EffectsData(emptyList(), false)
        viewModelScope.launch(EmptyCoroutineContext) {
            loadEffectsCoroutine(this@EditorViewModel, this, type)
        }
    }

    /**
     * Session aspect settings take precedence over the provider's default.
     */
    private fun getAspectRatio(): AspectRatio = sessionHelper.aspectSettings?.aspectRatio ?: aspectRatioProvider.provide()

    /**
     * The set is copied and reassigned so observers see a new value; nothing changes unless the
     * uuid belongs to a sticker.
     */
    private fun handleLoadHiResStickerResult(uuid: ParcelUuid) {
        objectsEffectsData.run {
            val newValue = value?.toMutableSet() ?: mutableSetOf()
            findObjectEffectByUuid(uuid)?.let { oef ->
                if (oef is ObjectEffect.StickerEffect) {
                    newValue.replace(oef.copy(hiResLoaded = true))
                    value = newValue
                }
            }
        }
    }

    /**
     * data must be non-empty, since maxOf throws on an empty list; the fastest range speed is
     * passed on with the summed playback duration.
     */
    private fun hasEnoughSpaceForExport(videoRangeList: VideoRangeList): Boolean {
        val totalDurationMs = videoRangeList.data.sumOf { it.providePlaybackDurationMs() }
        val maxRangeSpeed = videoRangeList.data.maxOf { it.speed }
        return sessionHelper.hasEnoughSpace(totalDurationMs, maxRangeSpeed)
    }

    private fun loadPreviousEffects(effectTypeId: Int, recordRangeIdx: Int) {
        // The helper is set before loading starts, so restores during loading work on this type's
        // current effects.
        actionEffectsHelper = ActionEffectsHelper(
            getCurrentEffectsByType(effectTypeId),
            recordRangeIdx
        )
        loadEffects(effectTypeId)
        effectHistoryData.value = getEffectsHistory(effectTypeId)
    }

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

    private fun getCurrentObjectEffects(): Collection<ObjectEffect> = objectsEffectsData.value ?: emptyList()
}
