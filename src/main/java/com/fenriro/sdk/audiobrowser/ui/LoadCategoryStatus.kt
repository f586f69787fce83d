package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.BrowserTrackData
import com.fenriro.sdk.audiobrowser.data.LoadingStatus
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.TrackCategory
import com.fenriro.sdk.audiobrowser.domain.TrackLoader

private suspend fun loadCategoryStatus(
        trackLoader: TrackLoader,
        category: TrackCategory,
        filter: String): LoadingStatus {

    return when (val result: Result<List<TrackCategory>> = trackLoader.loadCategories(category,
        filter = filter)) {
        is Result.Data -> {
            val categoryData = result.data.map { category -> BrowserTrackData.Category(category) }
            // An empty result is reported as an error, not an empty success. Without a filter it
            // means the category has nothing, and with a filter it means the search found no
            // categories.
            if (categoryData.isNotEmpty()) {
                LoadingStatus.Success(categoryData)
            } else {
                LoadingStatus.Error(
                    if (filter.isEmpty()) { TrackLoadingException.EmptyCategory() }
                    else { TrackLoadingException.CategoriesNotFound() }
                )
            }
        }
        is Result.Failure -> {
            LoadingStatus.Error(result.exception)
        }
    }
}
