package com.fenriro.sdk.ve.thumbs

interface ThumbCollectorWorker {
    fun setParams(config: ThumbRequestParams.ThumbsConfig, videoParams: List<ThumbSingleVideoParams>)
    /**
     * Returns true on success, and the remaining workers are then skipped.
     */
    fun collect(thumbIndices: List<IntRange>): Boolean
    fun collectFirstFrames(): Boolean

    /**
     * Releases resources held by the worker.
     */
    fun destroy() {}

    /**
     * Stop collection.
     */
    fun stop() {}
}
