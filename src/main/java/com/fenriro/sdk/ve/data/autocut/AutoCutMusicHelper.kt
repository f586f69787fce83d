package com.fenriro.sdk.ve.data.autocut

import dq.o0_2

import gq.a0_2
import gq.e_2

internal interface AutoCutMusicHelper {
    fun getDownloadingState(): a0_2<DownloadState>
    /**
     * Does not suspend; the outcome comes through getDownloadingState, not a return value.
     */
    fun downloadTrack(downloadScope: o0_2, uri: String, path: String)
    suspend fun loadMusicTracks()
    fun deleteCurrentTrack()
    suspend fun clearLoadedMusicTracks()
    fun cancelTrackDownloading()
    fun getAutoCutMusicResult(): e_2<List<AutoCutTrack>>
}
