package com.fenriro.sdk.cameraui.domain

import com.fenriro.sdk.core.pip.PictureInPictureSourceParams

/**
 * Contains picture-in-picture source params and its video duration
 *
 * @property params A set of picture-in-picture source parameters
 * @property durationMs Duration of picture-in-picture video
 */
data class PipSourceParams(
    val params: PictureInPictureSourceParams,
    val durationMs: Long
)
