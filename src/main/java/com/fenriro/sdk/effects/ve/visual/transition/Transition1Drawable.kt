/*
 * Plugs the bone-animated transition into the visual effect drawable base by building a
 * Transition1Renderer for each draw size, with the asset manager it loads its mesh and animation
 * from.
 */
package com.fenriro.sdk.effects.ve.visual.transition

import android.content.res.AssetManager
import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

internal class Transition1Drawable(
    private val mAssetManager: AssetManager,
) : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer = Transition1Renderer(
        assets = mAssetManager,
        drawSize = drawSize
    )
}
