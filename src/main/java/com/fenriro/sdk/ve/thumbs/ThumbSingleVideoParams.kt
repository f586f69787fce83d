package com.fenriro.sdk.ve.thumbs

/**
 * One video's request paired with the layout calculated for it.
 */
data class ThumbSingleVideoParams(
    val meta: ThumbCollectorThread.ResultVideoThumbsMeta.SingleVideoRangeThumbsMeta,
    val requestParams: ThumbRequestParams.ThumbVideoRequestParams
)
