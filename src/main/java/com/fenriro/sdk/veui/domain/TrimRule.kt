package com.fenriro.sdk.veui.domain

import android.util.Range

/**
 * durationRange defaults to min..max video duration. Range throws if minVideoDurationMs exceeds
 * maxVideoDurationMs.
 */
data class TrimRule(
    /**
     * Maximum full video duration in timeline.
     */
    val maxVideoDurationMs: Long,
    /**
     * Minimum full video duration in timeline.
     */
    val minVideoDurationMs: Long,

    /**
     * Minimum selecting item duration in timeline.
     */
    val minItemDurationMs: Long,

    /**
     * Range which allow user select video part in timeline.
     */
    val durationRange: Range<Long> = Range(minVideoDurationMs, maxVideoDurationMs)
)
