/*
 * Adds nothing to BaseRenderer beyond defaulting the video size to 720 by 1280.
 */
package com.fenriro.sdk.core.effects

import android.util.Size

abstract class AdaptiveVisualEffectRenderer(
    vertex: String,
    fragment: String,
    videoSize: Size = Size(720, 1280),
) : BaseRenderer(vertex, fragment, videoSize)
