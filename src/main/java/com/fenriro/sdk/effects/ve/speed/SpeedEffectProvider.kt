/*
 * Adapts a speed VideoEffect for the editor by resolving its resources from names built on
 * resourceIdentifier, each with a fallback when the lookup returns null. provide creates a new
 * instance on every call. A license refusal in the base constructor reaches the caller wrapped in
 * InvocationTargetException.
 */
package com.fenriro.sdk.effects.ve.speed

import android.content.Context

import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.ext.getResourceByName
import com.fenriro.sdk.effects.ve.R
import com.fenriro.sdk.effects.ve.VideoEffect
import com.fenriro.sdk.effects.ve.VideoEffectProvider

class SpeedEffectProvider(context: Context, private val effect: VideoEffect<out BaseSpeedEffectDrawable>) : VideoEffectProvider<EffectDrawable> {

    override val clazz = effect.clazz as Class<EffectDrawable>

    /**
     * For identifier "x" the string searched is time_effect_x, and the icon and color follow the
     * same pattern.
     */
    override val nameRes = context.getResourceByName(
        name = "time_effect_${effect.resourceIdentifier}",
        type = "string"
    ) ?: R.string.editor_effect_empty_name

    override val iconRes = context.getResourceByName(
        name = "ic_time_effect_${effect.resourceIdentifier}",
        type = "drawable"
    ) ?: R.drawable.ic_effect

    override val colorRes = context.getResourceByName(
        name = "time_effect_color_${effect.resourceIdentifier}",
        type = "color"
    ) ?: R.color.effect_default_color

    override val id = effect.resourceIdentifier

    // Instantiates the effect through its public no-arg constructor
    override fun provide(): EffectDrawable = effect.clazz.getConstructor().newInstance() as EffectDrawable
}
