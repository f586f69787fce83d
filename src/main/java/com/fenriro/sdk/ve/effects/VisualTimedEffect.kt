package com.fenriro.sdk.ve.effects

import com.fenriro.sdk.core.Copyable
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.ve.domain.TimeBundle

/**
 * Storage of the one [EffectDrawable]
 *
 * @param startTimeBundle: TimeBundle : Start position of the effect
 * @param startTotal : Start position of the effect in sum of all previous windows
 * @param endTimeBundle: TimeBundle : End position of the effect
 * @param endTotal : End position of the effect in sum of all previous windows
 *
 */
class VisualTimedEffect(
    effectDrawable: VisualEffectDrawable,
    startTimeBundle: TimeBundle = TimeBundle(window = 0, time = 0),
    startTotal: Int = 0,
    endTimeBundle: TimeBundle = TimeBundle(Int.MAX_VALUE, Int.MAX_VALUE),
    endTotal: Int = Int.MAX_VALUE
) : TypedTimedEffect<VisualEffectDrawable>(
    effectDrawable,
    startTimeBundle.window,
    startTimeBundle.time,
    startTotal,
    endTimeBundle.window,
    endTimeBundle.time,
    endTotal
), Copyable<VisualTimedEffect> {
    
    /**
     * The drawable is copied only if it is Copyable and its copy is still a VisualEffectDrawable.
     * Otherwise the same drawable, with the same UUID, is shared. The time fields are copied by
     * value.
     */
    override fun createCopy() : VisualTimedEffect {
        val drawableCopy = (drawable as? Copyable<*>)?.createCopy() as? VisualEffectDrawable ?: drawable
        return VisualTimedEffect(
            drawableCopy,
            TimeBundle(startWindow, startTime),
            startTotal,
            TimeBundle(endWindow, endTime),
            endTotal
        )
    }
    
    override fun toString(): String {
        return "VisualTimedEffect{${super.toString()}"
    }
}
