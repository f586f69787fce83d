package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryLoadingStatus

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits whatever status the featured loading returns, success or error, unchanged.
 */
private suspend fun MusicLibraryViewModel.emitFeaturedData(
    musicLibraryLoadingStatus: FlowCollector<MusicLibraryLoadingStatus>
) {
    val featuredData = getFeaturedInternal()

    musicLibraryLoadingStatus.emit(featuredData)
}
