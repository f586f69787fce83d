/*
 * Holds the home page lists of popular tracks, collections and genres, and turns them into
 * featured data in which each item is wrapped and the selected track is flagged.
 */
package com.fenriro.sdk.audiobrowser.domain

import android.os.Parcelable

import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryData
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryFeaturedData

import kotlinx.parcelize.Parcelize

@Parcelize
data class MusicLibraryHomePageData(
    val popularTracks: List<MusicLibraryTrack>,
    val collectionsList: List<MusicLibraryCategory>,
    val genresList: List<MusicLibraryCategory>,
) : Parcelable {

    /**
     * A track is flagged only when its id equals the selected track's id. With a null selection,
     * each id is compared to null, so no track is flagged.
     */
    fun mapToFeaturedData(selectedTrack: MusicLibraryData.Track?) =
        MusicLibraryFeaturedData(
            popularTracks.map { t ->
                MusicLibraryData.Track(
                    t,
                    t.id == selectedTrack?.trackData?.id,
                    false,
                )
            },
            collectionsList.map { MusicLibraryData.Category(it) },
            genresList.map { MusicLibraryData.Category(it) },
        )
}
