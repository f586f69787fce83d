/*
 * Keeps one process-wide zoom level, built from pinch deltas and reported to a callback as an
 * integer in 0..1000. reset returns it to 0.
 */
package com.fenriro.sdk.cameraui.data

import kotlin.math.max
import kotlin.math.min

object CameraZoomHandler {
    private const val ZOOM_MULTIPLY_FACTOR = 0.5f

    @Volatile
    private var recentZoom = 0f

    fun calculateZoom(delta: Float, onChanged: (Int) -> Unit) {
        // A zero delta returns early, so onChanged is not called.
        if (delta == 0f)
            return
        // Accumulate the scaled delta and keep the zoom within 0..1000
        recentZoom += delta * ZOOM_MULTIPLY_FACTOR
        recentZoom = min(1000f, max(recentZoom, 0f))
        // From 990 with delta 40: 990 + 20 = 1010, clamped to 1000. toInt truncates, so 12.75
        // reports 12.
        onChanged(recentZoom.toInt())
    }

    fun reset() {
        recentZoom = 0f
    }
}
