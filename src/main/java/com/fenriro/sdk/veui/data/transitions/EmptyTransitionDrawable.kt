/*
 * Provides a visual effect whose renderer has empty render and release methods and whose params
 * provider yields null, so the transition applies no effect.
 */
package com.fenriro.sdk.veui.data.transitions

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.core.effects.RenderParamsProvider
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import java.nio.FloatBuffer
import java.util.UUID

class EmptyTransitionDrawable : VisualEffectDrawable {

    /**
     * Generated once per instance, so getUuid returns the same value for the object's whole
     * lifetime.
     */
    private val uuid = UUID.randomUUID()

    override fun getType(): Int = 8

    override fun getUuid(): UUID = uuid

    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        object : EffectRenderer {
            override fun render(
                textureIndex: Int,
                mSampler2D: Int,
                mTransform: FloatBuffer?,
                timestamp: Float,
                duration: Float
            ) {}

            override fun release() {}
        }

    /**
     * Uses the class's simple name, so every instance shares one cache key despite having distinct
     * UUIDs.
     */
    override fun getCacheKey(): String = javaClass.simpleName

    // No render parameters for an empty transition
    override fun getRenderParamsProvider(): RenderParamsProvider =
        RenderParamsProvider { null }
}
