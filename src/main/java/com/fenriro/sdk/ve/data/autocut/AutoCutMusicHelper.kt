package com.fenriro.sdk.ve.data.autocut

import kotlinx.coroutines.CoroutineScope

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow

internal interface AutoCutMusicHelper {
    val downloadingState: SharedFlow<DownloadState>
    /**
     * Does not suspend; the outcome comes through downloadingState, not a return value.
     */
    fun downloadTrack(downloadScope: CoroutineScope, trackId: String, urlForDownloading: String)
    suspend fun loadMusicTracks()
    fun deleteCurrentTrack()
    suspend fun clearLoadedMusicTracks()
    fun cancelTrackDownloading()
    val autoCutMusicResult: Flow<List<AutoCutTrack>>
}
