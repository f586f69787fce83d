/*
 * Binds a SpeedEffectDrawable to a span through TypedTimedEffect and exposes its speed.
 */
package com.fenriro.sdk.ve.effects

import com.fenriro.sdk.core.effects.SpeedEffectDrawable
import com.fenriro.sdk.ve.domain.TimeBundle

/**
 * The default end, window 0 at Int.MAX_VALUE, makes a default span cover only window 0 from time 0
 * and count as not finished.
 */
class SpeedTimedEffect(
    effectDrawable: SpeedEffectDrawable,
    startTimeBundle: TimeBundle = TimeBundle(window = 0, time = 0),
    startTotal: Int = 0,
    endTimeBundle: TimeBundle = TimeBundle(0, Int.MAX_VALUE),
    endTotal: Int = Int.MAX_VALUE
) : TypedTimedEffect<SpeedEffectDrawable>(
    effectDrawable,
    startTimeBundle.window,
    startTimeBundle.time,
    startTotal,
    endTimeBundle.window,
    endTimeBundle.time,
    endTotal
){
    val speedValue get() = drawable.speed

    override fun toString(): String {
        return "SpeedTimedEffect{${super.toString()}"
    }
}
