/*
 * Thumb aspect is either a fixed AspectRatio or ByVideo.
 */
package com.fenriro.sdk.veui.domain

import com.fenriro.sdk.core.AspectRatio

sealed class ThumbAspect {
    data class Fixed(val aspectRatio: AspectRatio) : ThumbAspect()
    object ByVideo : ThumbAspect()
}
