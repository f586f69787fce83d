/*
 * Base for type 8 transitions: each instance gets a random UUID, and the cache key is the class
 * name alone, so instances with different durationSec values share it. Render params are always
 * null.
 */
package com.fenriro.sdk.effects.ve.transitions

import com.fenriro.sdk.core.effects.RenderParamsProvider
import com.fenriro.sdk.core.effects.VisualEffectDrawable

import java.util.UUID

abstract class BaseTransitionEffectDrawable(val durationSec: Float) : VisualEffectDrawable {

    override fun getType(): Int = 8

    override fun getCacheKey(): String {
            return this.javaClass.name
        }

    private val uuid = UUID.randomUUID()

    override fun getUuid(): UUID = uuid

    override fun getRenderParamsProvider(): RenderParamsProvider? = RenderParamsProvider {
        null
    }
}
