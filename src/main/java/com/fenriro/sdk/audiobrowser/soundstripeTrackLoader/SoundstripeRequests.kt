/*
 * Maps a Soundstripe item to the app's MusicLibraryTrack, filling absent name, mp3 and duration
 * with empty strings or zero.
 */
package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import android.net.Uri

import com.fenriro.sdk.audiobrowser.domain.MusicLibraryTrack
import com.fenriro.sdk.audiobrowser.domain.TrackSource

/**
 * Duration is multiplied by 1000 and truncated, so 12.5 gives 12500. The same value is used for
 * both durationMs and toMs.
 */
fun SoundstripeItem.toMusicLibrarytrack() = MusicLibraryTrack(
		id = id, title = attributes.name ?: "",
		uri = Uri.parse(attributes.versions?.mp3 ?: ""),
		durationMs = (attributes.duration?.times(1000) ?: 0.0).toLong(),
		imageUrl = "", isFavorite = false,
		trackSource = TrackSource.REMOTE,
		fromMs = 0L, toMs = (attributes.duration?.times(1000) ?: 0.0)
				.toLong(), sourceUrl = attributes.versions?.mp3 ?: "")
