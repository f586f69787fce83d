/*
 * Narrows the shared timeline view model to object effects and adds one operation: moving all
 * caption effects into new coordinates. The captions are recomputed from the current LiveData
 * value and copied with fresh creation timestamps. They are then written back through
 * setEffectListInternal together with the unchanged non-caption effects.
 */
package com.fenriro.android.sdk.ve.timeline

import android.content.Context
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.VibrationManager
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect

/**
 * Every dependency is passed unchanged to TimelineBaseViewModel; this class keeps no state of its
 * own.
 */
internal abstract class ObjectTimelineBaseViewModel(
    context: Context,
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
) : TimelineBaseViewModel<ObjectEffect>(
    context = context,
    videoPlayerProvider = videoPlayerProvider,
    maskRenderFactory = maskRenderFactory,
    effectsRepository = effectsRepository,
    sessionHelper = sessionHelper,
    mediaSizeResolver = mediaSizeResolver,
    vibrationManager = vibrationManager,
    timelineDurationFormatter = timelineDurationFormatter,
    mediaResolutionProvider = mediaResolutionProvider,
    playerScaleType = playerScaleType,
    aspectRatioProvider = aspectRatioProvider,
    thumbAspectProvider = thumbAspectProvider,
    thumbCollectorsCache = thumbCollectorsCache,
) {

    /**
     * Recalculates each caption's coordinates from the origin scale params to the new params. Does
     * nothing while the LiveData holds no value, and with no captions, replaceCaptionEffects still
     * runs with an empty list.
     */
    fun applyCoordinatesToCaptions(
        originScaleCoordinatesParams: ObjectEffectCoordinatesParams,
        coordinatesParams: ObjectEffectCoordinatesParams
    ) {

        mutableEffectsLiveData.value?.let { effects ->
            //copy all captions with recalculated params and a new timestamp, then replace them in the effects list
            val newEffects = effects.filter {
                it.isCaptionEffect
            }.map { oldCaptionEffect ->
                val newParams = ObjectEffectCoordinatesParams.recalculateEffectCoordinates(
                    oldCaptionEffect,
                    originScaleCoordinatesParams,
                    coordinatesParams
                )
                (oldCaptionEffect as ObjectEffect.TextEffect).copy(
                    coordinatesParams = newParams,
                    creationTimestampMs = System.currentTimeMillis()
                )
            }

            replaceCaptionEffects(newEffects)
        }
    }

    private fun replaceCaptionEffects(newEffects: List<ObjectEffect.TextEffect>) {
        // Reads the base class's effects property rather than the LiveData value, and places all
        // captions after the other effects. For example, [caption A, sticker B, caption C] becomes
        // [B, A', C'].
        effects.filterNot {
            it.isCaptionEffect
        }.plus(newEffects).let {
            setEffectListInternal(it)
        }
    }
}
