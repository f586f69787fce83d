/*
 * Adapts a transition VideoEffect for the editor by resolving its drawables and title from names
 * built on resourceIdentifier, with fallbacks. It builds each instance by reflection, passing the
 * stored duration.
 */
package com.fenriro.sdk.effects.ve.transitions

import android.content.Context

import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.ext.getResourceByName
import com.fenriro.sdk.effects.ve.R
import com.fenriro.sdk.effects.ve.VideoEffect

class TransitionEffectProviderImpl(
    context: Context,
    private val duration: Float,
    private val effect: VideoEffect<out BaseTransitionEffectDrawable>
) : TransitionEffectProvider<EffectDrawable> {

    override val clazz: Class<out EffectDrawable> = effect.clazz

    override val thumbRes = context.getResourceByName(
        name = "ic_transition_thumb_${effect.resourceIdentifier}",
        type = "drawable"
    ) ?: R.drawable.ic_effect

    override val iconRes = context.getResourceByName(
        name = "ic_transition_${effect.resourceIdentifier}",
        type = "drawable"
    ) ?: R.drawable.ic_effect

    override val titleRes = context.getResourceByName(
        name = "transition_effect_${effect.resourceIdentifier}",
        type = "string"
    ) ?: R.string.editor_effect_empty_name

    override val id = effect.resourceIdentifier

    override fun provide(): EffectDrawable {
        // Every constructor parameter must be a float and receives the transition duration
        val constructor = effect.clazz.constructors.first()
        val args = constructor.parameterTypes.map {
            // Float::class.java is the primitive float type, so a boxed Float parameter throws,
            // and a (Float, Float) constructor receives the duration twice.
            if (it == Float::class.java) {
                duration
            } else {
                throw IllegalArgumentException("Not supported constructor!")
            }
        }

        // Exceptions thrown inside the constructor arrive wrapped in InvocationTargetException.
        return constructor.newInstance(*args.toTypedArray()) as EffectDrawable
    }
}
