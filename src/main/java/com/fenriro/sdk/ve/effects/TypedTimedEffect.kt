/*
 * Adds a typed drawable to BaseTimedEffect, derives the effect's UUID from that drawable, and lets
 * callers move either end of the span from a TimeBundle plus a total.
 */
package com.fenriro.sdk.ve.effects

import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.effects.SpeedEffectDrawable
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.ve.domain.TimeBundle

import java.util.UUID

open class TypedTimedEffect<T : EffectDrawable>(
    val drawable: T,
    startW: Int,
    startT: Int,
    startTotal: Int,
    endW: Int,
    endT: Int,
    endTotal: Int
) : BaseTimedEffect(startW, startT, startTotal, endW, endT, endTotal) {

    /**
     * Only visual and speed drawables yield a UUID; any other EffectDrawable subtype throws
     * IllegalStateException.
     */
    fun provideUuid(): UUID = when (val effect: EffectDrawable = drawable) {
        is VisualEffectDrawable -> effect.uuid
        is SpeedEffectDrawable -> effect.uuid
        else -> throw IllegalStateException("Unknown effect $effect")
    }

    /**
     * Setting the window or time to Int.MAX_VALUE keeps the effect reported as not finished.
     */
    fun setEnd(endTimeBundle: TimeBundle, endTotal: Int) {
        this.endWindow = endTimeBundle.window
        this.endTime = endTimeBundle.time
        this.endTotal = endTotal

    }

    fun setStart(startTimeBundle: TimeBundle, startTotal: Int) {
        this.startWindow = startTimeBundle.window
        this.startTime = startTimeBundle.time
        this.startTotal = startTotal

    }

    override fun toString(): String {
        return "drawable = $drawable + ${super.toString()}"
    }
}
