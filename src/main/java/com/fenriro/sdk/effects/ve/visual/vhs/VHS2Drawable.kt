/*
 * Supplies the effect drawable whose renderer is a VHS2Renderer built with the held asset manager
 * for the requested draw size.
 */
package com.fenriro.sdk.effects.ve.visual.vhs

import android.content.res.AssetManager
import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

internal class VHS2Drawable(private val mAssetManager: AssetManager) : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return VHS2Renderer(mAssetManager, drawSize)
    }
}
