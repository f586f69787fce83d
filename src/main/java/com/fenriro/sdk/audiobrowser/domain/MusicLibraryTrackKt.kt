/*
 * Maps a loaded track response to a remote library track, and the caller supplies the favourite
 * flag.
 */
@file:JvmName("MusicLibraryTrackKt")

package com.fenriro.sdk.audiobrowser.domain

import android.net.Uri

import com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader.MusicLibraryTrackResponse
import com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader.parseNsToMs

/**
 * durationMs and toMs come from the same conversion and fromMs is 0, so the range covers the whole
 * track. The same url feeds both uri and sourceUrl.
 */
fun MusicLibraryTrackResponse.mapToMusicLibraryTrack(isFavorite: Boolean) =
    MusicLibraryTrack(
        id = trackId,
        title = title,
        uri = Uri.parse(url),
        durationMs = duration.parseNsToMs(),
        subtitle = subtitle,
        imageUrl = imageUrl,
        isFavorite = isFavorite,
        trackSource = TrackSource.REMOTE,
        fromMs = 0L,
        toMs = duration.parseNsToMs(),
        sourceUrl = url,
    )
