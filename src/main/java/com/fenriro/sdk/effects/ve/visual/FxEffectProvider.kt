/*
 * Adapts a VideoEffect into a provider. The name, icon and color resource ids are looked up by
 * names built from the effect's resourceIdentifier, and each falls back to a default when the
 * lookup returns null. provide() builds a fresh drawable by reflection on every call.
 */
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

    override val clazz: Class<EffectDrawable> = effect.clazz as Class<EffectDrawable>

    override val nameRes: Int =
        context.getResourceByName("visual_effect_${effect.resourceIdentifier}", "string")
            ?: R.string.editor_effect_empty_name

    override val iconRes: Int =
        context.getResourceByName("ic_visual_effect_${effect.resourceIdentifier}", "drawable")
            ?: R.drawable.ic_effect

    override val colorRes: Int =
        context.getResourceByName("visual_effect_color_${effect.resourceIdentifier}", "color")
            ?: R.color.effect_default_color

    override val id: String = effect.resourceIdentifier


    override fun provide(): EffectDrawable {
        // Takes the first public constructor. Any parameter of type AssetManager is filled with
        // context.assets, and any other type makes provide throw. A constructor with no parameters
        // gets an empty array. A failed license check in the base init surfaces wrapped in
        // InvocationTargetException.
        val constructor = effect.clazz.constructors.first()
        val params = constructor.parameterTypes.map {
            if (it == AssetManager::class.java) {
                context.assets
            } else throw IllegalArgumentException("Not supported constructor!")
        }.toTypedArray()
        return constructor.newInstance(*params) as EffectDrawable
    }




}
