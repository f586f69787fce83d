/*
 * Builds mask renderers for video of a given size, each backed by a video effect player sized to
 * that frame.
 */
package com.fenriro.sdk.ve.render

import android.util.Size
import com.fenriro.sdk.core.AREffectPlayerProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.params.ConsistencyMode
import kotlin.math.min

class MaskRenderFactory(
    private val effectPlayerProvider: AREffectPlayerProvider,
    private val mediaSizeResolver: MediaSizeResolver
) : IMaskRendererFactory {

    override fun createMaskRenderer(
        w: Int,
        h: Int,
        consistencyMode: ConsistencyMode
    ): MaskOnVideoRenderer {
        return MaskOnVideoRenderer(
            effectPlayerProvider.provideVideoEffectPlayer(Size(w, h)),
            mediaSizeResolver,
            min(w, h),
            consistencyMode
        )
    }

    /**
     * Asks the provider about effects; createMaskRenderer does not check this itself.
     */
    override fun supportsMaskRendering(): Boolean = effectPlayerProvider.canApplyEffects()
}
