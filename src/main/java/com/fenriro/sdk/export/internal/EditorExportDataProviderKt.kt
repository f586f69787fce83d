/*
 * Multiplies every float in a RectParams render buffer by one factor and writes the first eight
 * back through set. The VisualTimedEffect form does this only when its drawable's params provider
 * is a RectParams, returning it, or null otherwise.
 */
@file:JvmName("EditorExportDataProviderKt")

package com.fenriro.sdk.export.internal

import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.ve.effects.VisualTimedEffect

fun VisualTimedEffect.scaleRectParams(scale: Float): RectParams? {
    return (drawable.renderParamsProvider as? RectParams)?.also {
        it.scaleRectParams(scale)
    }
}

fun RectParams.scaleRectParams(scale: Float) {
    val buffer = renderParams
    val arr = FloatArray(buffer.capacity())
    buffer.get(arr)
    // Rewinding restores the buffer's position after the bulk get, so later reads start at zero.
    buffer.rewind()
    val list = ArrayList<Float>(arr.size)

    for (item in arr) {
        list.add(item * scale)
    }
    val scaledArray = list.toFloatArray()
    set(scaledArray[0], scaledArray[1], scaledArray[2],
        scaledArray[3], scaledArray[4], scaledArray[5],
        scaledArray[6], scaledArray[7])
}
