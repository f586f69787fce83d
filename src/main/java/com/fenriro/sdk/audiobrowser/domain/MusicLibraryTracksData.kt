/*
 * One page of loaded tracks together with the parameters for the next page.
 */
package com.fenriro.sdk.audiobrowser.domain

import com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader.PageParams

data class MusicLibraryTracksData(
    val tracks: List<MusicLibraryTrack>,
    val nextPage: PageParams?,
)
