/*
 * Gives each visual effect drawable a random UUID fixed per instance, type 1, a render params
 * provider whose lambda returns null, and the runtime class name as cache key, so all instances of
 * one subclass share a key. Construction throws IllegalArgumentException unless the license
 * manager allows this subclass's effect id.
 */
package com.fenriro.sdk.effects.ve.visual

import com.fenriro.sdk.core.effects.RenderParamsProvider
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import java.util.UUID

abstract class BaseVisualEffectDrawable : VisualEffectDrawable {
    private val mUuid = UUID.randomUUID()

    override fun getUuid(): UUID = mUuid

    override fun getType(): Int {
        return 1
    }

    override fun getRenderParamsProvider(): RenderParamsProvider {
        return RenderParamsProvider { null }
    }

    override fun getCacheKey(): String = javaClass.name

    init {
        require(FenriroLicenseManager.supportsPostProcessingEffect(VideoEffectsHelper.getIdByEffectClass(this::class.java))) {
            "Not available"
        }
    }
}
