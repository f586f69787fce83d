/*
 * Defines the contract for suspending sources of categories and tracks, each result wrapped in
 * Result. The update-listener hooks are optional.
 */
package com.fenriro.sdk.audiobrowser.domain

import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.core.data.SortOrder
import com.fenriro.sdk.core.data.TrackType

interface TrackLoader {
    val hasCategories: Boolean

    suspend fun loadCategories(
        category: TrackCategory? = null,
        sortOder: SortOrder = SortOrder.NONE,
        filter:String = ""
    ): Result<List<TrackCategory>>

    suspend fun loadTracks(
        category: TrackCategory? = null,
        type: TrackType = TrackType.ALL,
        sortOder: SortOrder = SortOrder.NONE,
        filter: String = "",
        offset: Int = 0,
        limit: Int = 0
    ): Result<List<DurationTrackData>>

    /**
     * The default does nothing. A loader that pushes new data overrides this together with
     * cancelUpdateListener.
     */
    fun requestUpdates(onNewDataAvailable: () -> Boolean) {}

    fun cancelUpdateListener() {}
}
