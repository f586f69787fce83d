package com.fenriro.sdk.core.effects

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Timing of an animated value for the native easing functions. packed lays the fields out in
 * native byte order, in the order of the constructor: four 64-bit values, the offset and the
 * reverse flag as 32-bit values.
 */
class BNBValuesAnimatorParameters(
    val durationMs: Long,
    val repeatCount: Long,
    val startDelayMs: Long,
    val repeatDelayMs: Long,
    val offsetMs: Int,
    val reverse: Boolean
) {
    val packed: ByteBuffer = ByteBuffer.allocateDirect(4 * Long.SIZE_BYTES + 2 * Int.SIZE_BYTES)
        .order(ByteOrder.nativeOrder())
        .putLong(durationMs)
        .putLong(repeatCount)
        .putLong(startDelayMs)
        .putLong(repeatDelayMs)
        .putInt(offsetMs)
        .putInt(if (reverse) 1 else 0)
        .apply { rewind() }
}
