/*
 * Maps a percentage onto a duration: progress 25 of duration 2000 gives 500.
 */
package com.fenriro.sdk.core.ext

object CalculationsUtils {
    fun correlatePosition(progress: Float, duration: Long): Float {
        return progress * duration / 100
    }

    fun correlatePosition(progress: Int, duration: Int): Int {
        return progress * duration / 100
    }
}
