package com.fenriro.sdk.cameraui.data

/**
 * Entry with timer duration in milliseconds
 */
data class TimerEntry(
    val durationMs: Long
)
