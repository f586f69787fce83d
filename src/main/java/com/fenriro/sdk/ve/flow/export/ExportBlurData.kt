/*
 * Plain data types for one exported blur effect: its id, type, start and end times, and coordinate
 * parameters.
 */
package com.fenriro.sdk.ve.flow.export

data class ExportBlurData(
    val id: String,
    val type: String,
    val startTime: Long,
    val endTime: Long,
    val params: CoordinateParams
) {
    data class CoordinateParams(
        val x: Float = 0f,
        val y: Float = 0f,
        val width: Float = 0f,
        val height: Float = 0f,
        val radius: Float = 0f
    )
}
