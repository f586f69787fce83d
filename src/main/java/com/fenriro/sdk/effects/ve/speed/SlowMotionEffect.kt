/*
 * Slow-down effect; the negated check rejects 1, any larger speed and NaN.
 */
package com.fenriro.sdk.effects.ve.speed

internal class SlowMotionEffect (override val speed: Float = 0.5f) : BaseSpeedEffectDrawable() {

    override fun getType(): Int = 3

    init {
        if (!(speed < 1f)) {
            throw IllegalArgumentException("Speed should be < 1.0 for SlowMotionEffect")
        }
    }

}
