/*
 * Supplies one fixed thumbnail aspect, built anew on each call from the default ratio converted to
 * a double.
 */
package com.fenriro.sdk.veui.domain

import com.fenriro.sdk.core.AspectRatio

/**
 * Thumbs of one fixed aspect, [ThumbAspectProvider.DEFAULT_IMAGE_ASPECT_RATIO].
 */
class DefaultThumbAspectProvider : ThumbAspectProvider {
    override fun provide(): ThumbAspect =
        ThumbAspect.Fixed(AspectRatio(ThumbAspectProvider.DEFAULT_IMAGE_ASPECT_RATIO.toDouble()))
}
