/*
 * Wraps domain tracks and categories as one item type so a single list can hold both.
 */
package com.fenriro.sdk.audiobrowser.data.musicLibrary

import com.fenriro.sdk.audiobrowser.domain.MusicLibraryCategory
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryTrack

sealed class MusicLibraryData {
    /**
     * The two flags are per-row state, cleared by the reset helpers.
     */
    data class Track(
        val trackData: MusicLibraryTrack,
        val isPlaying: Boolean,
        val isDownloading: Boolean
    ) : MusicLibraryData()

    data class Category(
        val trackCategory: MusicLibraryCategory
    ) : MusicLibraryData()
}
