/*
 * Holds track data with its start offset, source offset and duration in milliseconds.
 */
package com.fenriro.sdk.ve.flow.session

import com.fenriro.sdk.core.data.TrackData

data class TrackEffectInfo(
    val trackData: TrackData,
    val startOffsetMs: Long,
    val startOffsetMsOnSource: Long,
    val durationMs: Long
)
