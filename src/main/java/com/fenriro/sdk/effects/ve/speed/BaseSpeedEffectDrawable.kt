/*
 * Base for speed-changing effects: each instance gets its own random UUID, and construction throws
 * IllegalArgumentException unless the license check accepts the effect id found for the concrete
 * class.
 */
package com.fenriro.sdk.effects.ve.speed

import com.fenriro.sdk.core.effects.SpeedEffectDrawable
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.effects.ve.VideoEffectsHelper

import java.util.UUID

abstract class BaseSpeedEffectDrawable : SpeedEffectDrawable {

    private val mUuid = UUID.randomUUID()

    override fun getUuid(): UUID = mUuid

    init {
        // Speed effects may only be created when the license allows them
        if (!FenriroLicenseManager.supportsPostProcessingEffect(
                VideoEffectsHelper.getIdByEffectClass(this.javaClass)
            )
        ) {
            throw IllegalArgumentException("Not available")
        }
    }
}
