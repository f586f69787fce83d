package com.fenriro.sdk.ve.ext

import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.effects.watermark.WatermarkAlignment
import com.fenriro.sdk.ve.effects.watermark.WatermarkBuilder

import java.util.Stack

/**
 * Returns a copy of these effects with the watermark built for [alignment] added to the visual stack.
 */
fun Effects.withWatermark(
    watermarkBuilder: WatermarkBuilder,
    alignment: WatermarkAlignment
): Effects = Effects(
    Stack<VisualTimedEffect>().apply { addAll(visualStack) },
    Stack<SpeedTimedEffect>().apply { addAll(speedStack) },
    Stack<VisualTimedEffect>().apply { addAll(autocutStack) }
).apply {
    // The three stacks are copied first, so adding the watermark never changes the receiver's
    // stacks. If the builder returns null, the copy is returned without a watermark.
    watermarkBuilder.buildWatermarkObject(alignment)?.let {
        visualStack.add(VisualTimedEffect(effectDrawable = it))
    }
}
