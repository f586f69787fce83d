package com.fenriro.sdk.effects.ve.transitions

import com.fenriro.sdk.core.effects.RenderParamsProvider
import com.fenriro.sdk.core.effects.VisualEffectDrawable

import java.util.UUID

abstract class BaseTransitionEffectDrawable(val durationSec: Float) : VisualEffectDrawable {

    override val type: Int
        get() = 8

    /**
     * Keyed by class name only, so instances with different durationSec share one cache key.
     */
    override val cacheKey: String
        get() {
            return this.javaClass.name
        }

    override val uuid = UUID.randomUUID()

    /**
     * The provider always yields null.
     */
    override fun getRenderParamsProvider(): RenderParamsProvider? = RenderParamsProvider {
        null
    }
}
