package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryData
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryLoadingStatus
import com.fenriro.sdk.audiobrowser.domain.CategoryType

private suspend fun MusicLibraryViewModel.loadCategoryStatus(categoriesType: CategoryType): MusicLibraryLoadingStatus {

    // The when is exhaustive, so each new category type needs its own loader branch here.
    val result = when (categoriesType) {
        CategoryType.COLLECTION -> musicLibraryTrackLoader.loadCollections()
        CategoryType.GENRE -> musicLibraryTrackLoader.loadGenres()
    }

    return when (result) {
        is Result.Data -> {
            val categories = result.data.map { MusicLibraryData.Category(it) }

            // An empty category list is reported as a CategoriesNotFound error, not as an empty
            // success.
            if (categories.isNotEmpty()) {
                MusicLibraryLoadingStatus.Success(
                    trackList = categories
                )
            } else {
                MusicLibraryLoadingStatus.Error(TrackLoadingException.CategoriesNotFound())
            }
        }
        is Result.Failure -> MusicLibraryLoadingStatus.Error(result.exception)
    }
}
