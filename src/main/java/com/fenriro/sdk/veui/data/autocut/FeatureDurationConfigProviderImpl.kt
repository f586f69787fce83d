/*
 * Reports the editor's configured total duration cap and checks whether clips plus slideshows fit
 * under it.
 */
package com.fenriro.sdk.veui.data.autocut

import com.fenriro.sdk.core.data.autocut.FeatureDurationConfigProvider
import com.fenriro.sdk.veui.data.EditorConfig

internal class FeatureDurationConfigProviderImpl(
    private val editorConfig: EditorConfig
) : FeatureDurationConfigProvider {
    override val maxTotalVideoDuration: Long
        get() = editorConfig.maxTotalVideoDurationMs

    override fun validateDuration(
        videoDurations: List<Long>,
        amountOfSlideshows: Int
    ): Boolean {
        val slideshowsDuration = amountOfSlideshows * editorConfig.slideShowSourceVideoDurationMs

        val videosDuration = videoDurations.sum()

        // With a 60000 cap, two 5000 slideshows and clips 20000 and 25000 total 55000 and pass;
        // equality also passes.
        return editorConfig.maxTotalVideoDurationMs >= slideshowsDuration + videosDuration
    }
}
