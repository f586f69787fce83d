package com.fenriro.sdk.veui.domain

import android.os.ParcelUuid
import androidx.annotation.FloatRange
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.TypedTimedEffect
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import java.util.Stack
import java.util.UUID

/**
 * Provides access to the applied effects and allows to prepare them for use.
 */
interface EffectsRepository {

    /**
     * Prepares all effects for render.
     */
    fun prepare()

    //region Effects getters
    fun visualEffects(): Stack<TypedTimedEffect<*>>
    /**
     * Getters return stacks rather than plain lists.
     */
    fun timeEffects(): Stack<TypedTimedEffect<*>>
    fun objectEffects(): Stack<TypedTimedEffect<*>>
    fun maskEffects(): Stack<TypedTimedEffect<*>>
    //endregion
    //region Effects setters
    fun updateEffect(effect: TypedTimedEffect<*>): Boolean
    fun addEffect(effect: TypedTimedEffect<*>)
    fun addEffects(effects: List<TypedTimedEffect<*>>)
    fun removeEffect(uuid: UUID): Boolean
    fun removeLut(): Boolean
    /**
     * Music effects are removed by ParcelUuid, while other effects are removed by UUID.
     */
    fun removeMusicEffect(uuid: ParcelUuid): Boolean
    fun findEffect(uuid: UUID): TypedTimedEffect<*>?
    //endregion

    /** Checks if any editor effects (color, time, visual, object or mask) are applied
     */
    fun containsEditorEffects() = with(this) {
        // Blur, sticker and text count through containsObjectEffect; auto-cut and captions are not
        // part of this result.
        containsColorEffect() || containsTimeEffect() || containsVisualEffect() || containsObjectEffect() || containsMaskEffect()
    }

    /**
     * Checks whether color effect is applied
     */
    fun containsColorEffect(): Boolean

    /**
     * Checks whether visual effects are applied
     */
    fun containsVisualEffect(): Boolean

    /**
     * Check whether time effects are applied
     */
    fun containsTimeEffect(): Boolean

    /**
     * Checks whether mask effects are applied
     */
    fun containsMaskEffect(): Boolean

    /**
     * Check whether object effects are applied
     */
    fun containsObjectEffect(): Boolean

    /**
     * Checks whether blur effect is applied
     */
    fun containsBlurEffect(): Boolean

    fun containsStickerEffect(): Boolean

    fun containsTextEffect(): Boolean

    fun containsAutoCutEffects(): Boolean

    /**
     * Auto-cut effects are added and cleared as a group, separately from addEffect and
     * removeEffect.
     */
    fun addAutoCutEffects(effects: List<VisualTimedEffect>)

    fun clearAutoCutEffects()

    fun containsCaptionsEffect(): Boolean

    var isAutoCutFlagUserForClosedCaptionsProcessing: Boolean

    /**
     * Callbacks added below receive this Effects value when effects change.
     */
    val effects: Effects

    //region MusicEffects
    var musicEffects: List<MusicEffect>
    fun addMusicEffect(effect: MusicEffect)

    //endregion
    //region Volumes
    @setparam:FloatRange(from = -1.0, to = 1.0)
    var originalVideoVolume: Float

    /**
     * Both volume setters are annotated for -1.0 to 1.0, but the annotation is only a lint check
     * and nothing enforces it at runtime.
     */
    @setparam:FloatRange(from = -1.0, to = 1.0)
    var additionalAudioVolume: Float

    fun resetVolumes()

    fun videoVolumeHasChanged(): Boolean
    //endregion
    //region callbacks
    /**
     * Adds a callback invoked when effects change
     */
    fun addEffectsCallback(onEffectsChange: (effects: Effects) -> Unit)

    /**
     * Removes a callback previously added for effects changes
     */
    fun removeEffectsCallback(onEffectsChange: (effects: Effects) -> Unit)

    /**
     * Adds a callback invoked when music effects change
     */
    fun addMusicEffectsCallback(onEffectsChange: (effects: List<MusicEffect>) -> Unit)

    /**
     * Removes a callback previously added for music effects changes
     */
    fun removeMusicEffectsCallback(onEffectsChange: (effects: List<MusicEffect>) -> Unit)
    //endregion

    //reset effects to default state
    fun resetEffects()
}
