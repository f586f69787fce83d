package com.fenriro.sdk.core.domain

import com.fenriro.sdk.core.AspectRatio

/**
 * The aspect of a portrait phone video, 9:16.
 */
class DefaultAspectRatioProvider : AspectRatioProvider {
    override fun provide(): AspectRatio = AspectRatio(9.0 / 16.0)
}
