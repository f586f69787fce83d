package com.fenriro.sdk.veui.ui.editor

import android.graphics.Matrix
import android.net.Uri
import android.os.ParcelUuid
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.effects.ve.blur.MaskReloader
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.ve.data.autocut.AutoCutMusicHelper
import com.fenriro.sdk.ve.ext.setCoordinates
import com.fenriro.sdk.ve.thumbs.ThumbCollectorHandler
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializerHelper
import com.fenriro.sdk.veui.domain.ActionEffectsHelper
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.InteractionOnVideoType
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.SerializableMusicEffectParams
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.veui.ext.drawBlurMask
import com.fenriro.sdk.veui.session.EditorSessionProvider
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.UUID
import kotlin.reflect.full.memberProperties

class EditorViewModel : EditorBaseViewModel(), VideoThumbsMessageConsumer {

    internal lateinit var arEffectHandler: EditorAREffectHandler

    internal lateinit var sessionHelper: EditorSessionHelper

    internal var videoPlayer: VideoPlayer? = null

    internal lateinit var editorEffects: EditorEffects

    internal lateinit var effectsRepository: EffectsRepository

    internal lateinit var draftManager: DraftManager

    internal lateinit var sessionProvider: EditorSessionProvider

    internal var actionEffectsHelper: ActionEffectsHelper? = null

    internal lateinit var autoCutMusicHelper: AutoCutMusicHelper

    internal var appliedRecommendedSound: EditorMusicEffect? = null

    private val objectsEffectsData = MutableLiveData<Set<ObjectEffect>>()
    private val interactionOnVideoJustAdded = MutableLiveData<Event<InteractionOnVideoType>>()
    private val transformationMatrix = Matrix()

    private var clearDataJob: Job? = null

    private var closeDraftJob: Job? = null
    private var audioPausedByUser: Boolean = false
    private var startOriginalVideoVolume: Float = 0f
    private var thumbsCollectorHandler: ThumbCollectorHandler? = null
    private val isAudioPlayerPlaying = MutableLiveData<Boolean>()
    internal val _waveBlocks = MutableLiveData<List<Float>>()

    private fun stopVideoThumbsThread() {
        thumbsCollectorHandler?.stopCollection()
    }

    /**
     * The output keeps the input order, one effect per params entry.
     */
    internal fun List<SerializableMusicEffectParams>.toEditorMusicEffect(): List<EditorMusicEffect> {
        return mutableListOf<EditorMusicEffect>().apply {
            this@toEditorMusicEffect.forEach { musicParams ->
                with(musicParams) {
                    // The equalizer is matched by filter graph. If no match is found, the music
                    // effect gets a null equalizer.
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

    /**
     * audioPausedByUser records whether the last pause or play came from this toggle. Pausing also
     * restarts the video.
     */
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

    private fun updateCaptionsEffectCoordinates(
        beforeChangeParams: ObjectEffectCoordinatesParams,
        afterChangeParams: ObjectEffectCoordinatesParams,
        isMove: Boolean
    ) {
        // The copy is edited and assigned once, so observers get a single update. When there is no
        // value yet, an empty set is published.
        val updatedSet = objectsEffectsData.value?.toMutableSet() ?: mutableSetOf()
        objectsEffectsData.value?.filter { it.isCaptionEffect() }?.forEach {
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

    internal fun updateCurrentDraft(): Draft {
        val currentDraft = draftManager.current.value
        // A draft with a parent is detached from it, the parent is deleted, and the draft is saved
        // again. The freshly saved draft is returned instead of the original.
        currentDraft.parent?.let { parent ->
            draftManager.update(currentDraft.copy(parent = null))
            draftManager.delete(parent)
            return saveCurrentDraft()
        }
        return currentDraft
    }

    private fun updateInRepository(effect: ObjectEffect.BlurEffect) {
        val timedEffect = effectsRepository.findEffect(effect.uuid.uuid) ?: return
        // Only mask-based drawables are reloaded. Any other effect is left untouched in the
        // repository.
        if (timedEffect.drawable !is MaskReloader) {
            return
        }
        (timedEffect.drawable as MaskReloader).requestMaskReload()
        // The updated effect is written back after the reload request so the repository holds the
        // reloading drawable.
        effectsRepository.updateEffect(timedEffect)
    }

    private fun updateMaskBitmap(effect: ObjectEffect.BlurEffect) {
        effect.maskBitmap.drawBlurMask(effect.coordinatesParams, effect.type)
    }

    fun applyInteractionEffect(interactionType: InteractionOnVideoType) {
        interactionOnVideoJustAdded.value = Event(interactionType)
    }

    fun calculateWaveBlocks(totalCount: Int) {
        // The list is emptied first so observers see a reset before the background calculation
        // delivers blocks.
        _waveBlocks.value = emptyList()
        viewModelScope.launch {
            calculateWaveBlocksInBackground(totalCount)
        }
    }

    fun cancelAppliedEffects() {
        // Nothing is undone when there is no helper. Change types other than 10 and 11 are
        // ignored.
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

    fun changeTextEffect(effect: ObjectEffect.TextEffect) {
        val updatedSet = objectsEffectsData.value?.toMutableSet() ?: mutableSetOf()
        // The old effect is removed from the repository and the set. Its replacement gets a new
        // random uuid and timestamp.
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
        val newChangedEffect = effect.copy(uuid = ParcelUuid(id), timestamp = System.currentTimeMillis())
        with(sessionHelper) {
            saveTextBitmap(newChangedEffect.uuid, newChangedEffect.bitmap, true)
        }
        // The coordinates are written into the same RectParams instance that was passed to
        // createTextEffect, after the effect was created.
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
        // Timeline start and duration are narrowed from Long with toInt. Values above
        // Int.MAX_VALUE wrap.
        effectsRepository.addEffect(
            createVisualTypedEffect(
                visualEffect,
                newChangedEffect.startOnTimelineMs.toInt(),
                newChangedEffect.effectDurationMs.toInt()
            )
        )
        objectsEffectsData.value = updatedSet
    }

    fun clearCurrentSession() {
        clearDataJob = viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            clearCurrentSessionInBackground()
        }
    }

    fun clearCurrentSessionAutoCut() {
        clearDataJob = viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            clearCurrentSessionAutoCutInBackground()
        }
    }

    fun closeDraft(isSavedSuccessfully: Boolean) {
        // The saving notification is started only after a successful save, and before the close
        // job begins.
        if (isSavedSuccessfully) {
            launchDraftSavingNotifyJob()
        }
        closeDraftJob = viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            closeDraftInBackground(isSavedSuccessfully)
        }
    }

    fun containsAutoCutEffects(): Boolean {
        return effectsRepository.containsAutoCutEffects()
    }

    fun containsChanges(): Boolean {
        return containEffects()
    }

    /**
     * Without a parent snapshot every session counts as changed. Otherwise a change in colour,
     * video volume, music, object or visual effects makes it true.
     */
    fun containsDraftChanges(): Boolean {
        val parent = sessionProvider.getCurrentSession().parentEffects

        val currentMusicEffects =
            SessionJsonSerializerHelper.prepareMusicEffectsForSerialization(effectsRepository.musicEffects)
        val currentObjectEffects = SessionJsonSerializerHelper.prepareObjectEffectsForSerialization(
            objectsEffectsData.value ?: emptySet(),
            sessionHelper
        ).sortedBy { it.objectEffectType }
        val currentVisualEffects =
            SessionJsonSerializerHelper.prepareTimedEffectsForSerialization(effectsRepository.effects)

        // Effects are compared property by property; uris count as equal when their last path segments match
        return if (parent != null) {
            // Colour names are compared case-insensitively. A parent with no colour title always
            // differs from the last LUT name.
            val isColorChanged = parent.color?.title?.lowercase() != arEffectHandler.lastLutEffect.name.lowercase()
            // Object effects are compared only when colour and volume match. In every other case
            // this stays null.
            val parentObjectEffects = if (!isColorChanged && parent.videoVolume == effectsRepository.originalVideoVolume) {
                parent.objectEffects
            } else null
            // The chain short-circuits on a colour or volume change, so the object comparison, and
            // with it parentObjectEffects!!, is only evaluated when parentObjectEffects was set.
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
                    }) || !(parentObjectEffects!!.sortedBy { it.objectEffectType }.let { sortedParentObjectEffects ->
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

    fun containsVisualOrTimeEffectChanges(): Boolean {
        return actionEffectsHelper?.containsChanges() ?: false
    }

    fun deleteCurrentAutoCutTrack() {
        // The video is restarted before the track is deleted.
        restartVideo()
        autoCutMusicHelper.deleteCurrentTrack()
    }

    fun discardRecommendedSound() {
        viewModelScope.launch {
            discardRecommendedSoundInBackground()
        }
        // Audio is paused and the downloads are cancelled before music is reapplied, so the
        // discarded track does not keep playing.
        pauseAudio()
        appliedRecommendedSound = null
        autoCutMusicHelper.cancelTrackDownloading()
        cancelCollectionOfDownloadingState()
        // Music and original volume are pushed to the player only once it is prepared. The video
        // is restarted either way.
        if (videoPlayer?.isPrepared == true) {
            setMusicEffect(effectsRepository.musicEffects)
            setOriginalVideoVolume(startOriginalVideoVolume)
        }
        restartVideo()
    }

}
