/*
 * One segment of a source video, located by its start position and duration, both given as floats.
 */
package com.fenriro.sdk.core.effects

data class VisualClipVideo(
    val videoSourcePath: String,
    val startPosition: Float,
    val duration: Float
)
