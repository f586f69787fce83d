/*
 * Adapts a VideoEffect of an equalizer subtype into a provider of EqualizerEffect. The effect's
 * resource identifier serves as the provider id and also selects string and drawable resources by
 * name. When a name lookup returns null, a default resource is used instead. Each provide() call
 * builds a new effect instance by reflection.
 */
package com.fenriro.sdk.effects.ve.equalizer

import android.content.Context

import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.ext.getResourceByName
import com.fenriro.sdk.effects.ve.R
import com.fenriro.sdk.effects.ve.VideoEffect
import com.fenriro.sdk.effects.ve.VideoEffectProvider

internal class EqualizerEffectProvider(
    context: Context,
    private val effect: VideoEffect<out BaseEqualizerEffect>
) : VideoEffectProvider<EqualizerEffect> {

    override val clazz: Class<EqualizerEffect> =
        effect.clazz as Class<EqualizerEffect>

    /**
     * For identifier "x", this looks up the string resource "equalizer_effect_x", and the icon
     * below looks up the drawable "ic_equalizer_effect_x".
     */
    override val nameRes: Int = context.getResourceByName(
        "equalizer_effect_${effect.resourceIdentifier}", "string"
    ) ?: R.string.editor_effect_empty_name

    override val iconRes: Int = context.getResourceByName(
        "ic_equalizer_effect_${effect.resourceIdentifier}", "drawable"
    ) ?: R.drawable.ic_effect

    override val colorRes: Int = android.R.color.transparent

    override val id: String = effect.resourceIdentifier

    /**
     * Creates a new effect instance through the first public constructor of the effect class.
     */
    override fun provide(): EqualizerEffect =
        effect.clazz.constructors.first().newInstance() as EqualizerEffect
}
