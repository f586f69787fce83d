package com.fenriro.sdk.veui.data

import com.fenriro.sdk.core.effects.VisualMaskEffectDrawable
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.TypedTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.veui.domain.SerializableMusicEffectParams
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect

/**
 * Utility class for preparing session elements for JSON serialization.
 *
 * This class provides functions to convert various session elements,
 * such as music effects and object effects, into serializable formats
 * that can be easily converted to JSON.
 */
object SessionJsonSerializerHelper {

    // Prepares music effects for JSON serialization
    fun prepareMusicEffectsForSerialization(
        sourceEffects: Iterable<MusicEffect>
    ): List<SerializableMusicEffectParams> {
        // Only EditorMusicEffect instances are serialized, and any other MusicEffect is dropped.
        // The equalizer is kept only as its filter graph, which is null when there is no
        // equalizer.
        return sourceEffects.filterIsInstance<EditorMusicEffect>()
            .map { with(it) { SerializableMusicEffectParams(
                uuid,
                sourceUri,
                playUri,
                equalizerEffect?.filterGraph,
                effectDurationMs,
                startOnSourceMs,
                startOnTimelineMs,
                volume,
                timelineIndex,
                sourceTitle,
                sourceDurationMs,
                type,
                normalSpeedEffectDurationMs,
                initialUri,
                sourceArtist,
                fadeEffect,
                coverUrl,
                sourceTrackUrl,
                subtitle
            )}}
    }

    // Prepares a single object effect for JSON serialization
    fun prepareObjectEffectForSerialization(
        effect: ObjectEffect,
        sessionHelper: EditorSessionHelper
    ): SerializableObjectEffectParams? =
        when (effect) {
            is ObjectEffect.TextEffect ->
                sessionHelper.saveTextBitmap(effect.uuid, effect.bitmap, false)?.let {
                    // If saving the text bitmap returns null, this effect yields null and the list
                    // variant skips it. The saved result stands in for the bitmap in the output.
                    effect.run {
                        SerializableObjectEffectParams.Text(
                            uuid,
                            coordinatesParams,
                            startOnTimelineMs,
                            effectDurationMs,
                            timelineIndex,
                            creationTimestampMs,
                            it,
                            appearanceParams
                        )
                    }
                }

            is ObjectEffect.StickerEffect -> effect.run {
                // Stickers need no file saved here. They are restored from their uri and hi-res
                // url.
                SerializableObjectEffectParams.Sticker(
                    uuid,
                    coordinatesParams,
                    startOnTimelineMs,
                    effectDurationMs,
                    timelineIndex,
                    creationTimestampMs,
                    uri,
                    title,
                    isHiRes,
                    hiResUrl
                )
            }

            is ObjectEffect.BlurEffect ->
                sessionHelper.saveBlurMaskBitmap(effect.uuid, effect.maskBitmap, true)?.let {
                    // As with text, a null from saving the mask drops the effect. The blur type is
                    // stored as its string form.
                    effect.run {
                        SerializableObjectEffectParams.Blur(
                            uuid,
                            coordinatesParams,
                            startOnTimelineMs,
                            effectDurationMs,
                            timelineIndex,
                            creationTimestampMs,
                            title,
                            titleIndex,
                            type.toString(),
                            it,
                            squareSize
                        )
                    }
                }

            else -> null
        }

    // Prepares a list of object effects for JSON serialization
    fun prepareObjectEffectsForSerialization(
        sourceEffects: Iterable<ObjectEffect>,
        sessionHelper: EditorSessionHelper
    ): List<SerializableObjectEffectParams> =
        sourceEffects.mapNotNull { prepareObjectEffectForSerialization(it, sessionHelper) }

    // Prepares a list of timed effect for JSON serialization
    fun prepareTimedEffectForSerialization(
        effects: List<TypedTimedEffect<*>>
    ): List<SerializableTimedEffectParams> {

        // Duration is derived from the totals. For example, startTotal 1000 and endTotal 3500 give
        // durationMs 2500. Drawables that are not masks get an empty filterPath.
        return effects.map {
            val drawable = it.drawable
            SerializableTimedEffectParams(
                drawableClassName = drawable.javaClass.simpleName,
                startOnTimelineMs = it.startTotal.toLong(),
                effectDurationMs = (it.endTotal - it.startTotal).toLong(),
                type = drawable.type,
                additionalInfo = (drawable as? VisualMaskEffectDrawable)?.effectUri?.toString() ?: "",
            )
        }
    }

    // Prepares a list of timed effects for JSON serialization,
    // leaving out visual effects whose drawable type is 7, 2, 0 or 10
    fun prepareTimedEffectsForSerialization(
        effects: Effects
    ): List<SerializableTimedEffectParams> =
        effects.visualStack
            .toList()
            .filter {  it.drawable.type !in listOf(7, 2, 0, 10) }
            .plus(effects.speedStack)
            .map {
                // Every visual-stack drawable must be a VisualEffectDrawable, or the filter
                // throws. Speed effects are appended after filtering, so the type filter never
                // excludes them. The output lists visual effects first, then speed effects.
                val drawable = it.drawable
                SerializableTimedEffectParams(
                    drawableClassName = drawable.javaClass.simpleName,
                    startOnTimelineMs = it.startTotal.toLong(),
                    effectDurationMs = (it.endTotal - it.startTotal).toLong(),
                    type = drawable.type,
                    additionalInfo = (drawable as? VisualMaskEffectDrawable)?.effectUri?.toString() ?: "",
                )
            }
}
