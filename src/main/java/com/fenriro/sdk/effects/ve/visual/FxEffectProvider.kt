package com.fenriro.sdk.effects.ve.visual

import android.content.Context
import android.content.res.AssetManager
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.ext.getResourceByName
import com.fenriro.sdk.effects.ve.R
import com.fenriro.sdk.effects.ve.VideoEffect
import com.fenriro.sdk.effects.ve.VideoEffectProvider

internal class FxEffectProvider(
    private val context: Context,
    private val effect: VideoEffect<out BaseVisualEffectDrawable>,
) : VideoEffectProvider<EffectDrawable> {

    private val clazz: Class<EffectDrawable> = effect.clazz as Class<EffectDrawable>

    /**
     * A null lookup falls back to the generic resource. For example, identifier "acid" looks up
     * the string "visual_effect_acid".
     */
    private val nameRes: Int =
        context.getResourceByName("visual_effect_${effect.resourceIdentifier}", "string")
            ?: R.string.editor_effect_empty_name

    private val iconRes: Int =
        context.getResourceByName("ic_visual_effect_${effect.resourceIdentifier}", "drawable")
            ?: R.drawable.ic_effect

    private val colorRes: Int =
        context.getResourceByName("visual_effect_color_${effect.resourceIdentifier}", "color")
            ?: R.color.effect_default_color

    private val id: String = effect.resourceIdentifier

    override fun getClazz(): Class<EffectDrawable> = clazz

    override fun provide(): EffectDrawable {
        // Only the first constructor is used, and each of its parameters must be an AssetManager.
        // A no-arg constructor gets an empty argument array.
        val constructor = effect.clazz.constructors.first()
        val params = constructor.parameterTypes.map {
            if (it == AssetManager::class.java) {
                context.assets
            } else throw IllegalArgumentException("Not supported constructor!")
        }.toTypedArray()
        // Reflection wraps any exception thrown by the constructor, including the license check,
        // in InvocationTargetException.
        return constructor.newInstance(*params) as EffectDrawable
    }

    override fun getId(): String {
        return id
    }

    override fun getNameRes(): Int {
        return nameRes
    }

    override fun getIconRes(): Int {
        return iconRes
    }

    override fun getColorRes(): Int {
        return colorRes
    }
}
