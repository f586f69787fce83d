package com.fenriro.sdk.veui.domain

/**
 * Provide aspect of thumbs.
 */
interface ThumbAspectProvider {
    /**
     * Called to choose between a fixed thumb ratio and the video's own ratio.
     */
    fun provide(): ThumbAspect

    companion object {
        /**
         * Compile-time constant, so it can be read without any provider instance.
         */
        const val DEFAULT_IMAGE_ASPECT_RATIO = 1.25f
    }
}
