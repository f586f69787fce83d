package com.fenriro.sdk.core.data.autocut

/** The total video duration a feature accepts. */
interface FeatureDurationConfigProvider {
    val maxTotalVideoDuration: Long

    fun validateDuration(videoDurations: List<Long>, amountOfSlideshows: Int): Boolean
}
