/*
 * Extension functions that turn org.json objects into the response types used by the music library
 * loader. deserializeMusicLibraryHome reads three arrays and passes each element to
 * deserializeMusicLibraryTrack or deserializeMusicLibraryCategory. deserializePageParams reads a
 * next-page object. Required keys are read with getString, getLong or getInt, which throw
 * JSONException when a key is absent. Genre, mood and image URL are read through getStringOrNull
 * instead.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.fenriro.sdk.core.ext.getStringOrNull
import org.json.JSONObject

/**
 * Extends the JSONObject class to include a deserializeMusicLibraryCategory function
 * which converts a JSONObject to a MusicLibraryPlaylistResponse object.
 */

fun JSONObject.deserializeMusicLibraryCategory() = MusicLibraryPlaylistResponse(
    getString(KEY_PLAYLIST_ID),
    getString(KEY_TITLE),
    getStringOrNull(KEY_IMAGE_URL)
)

/**
 * Extends the JSONObject class to include a deserializeMusicLibraryHome function
 * which converts a JSONObject to a RequestHomePageResponse object.
 */
fun JSONObject.deserializeMusicLibraryHome(): RequestHomePageResponse {

    // getJSONArray throws when "popular_tracks" is missing or is not an array, so the whole home
    // page fails, not just this section.
    val popularTracks = getJSONArray("popular_tracks").let { tracks ->
        val responses = mutableListOf<MusicLibraryTrackResponse>()
        // Elements are added in array order, and an empty array gives an empty list.
        repeat(tracks.length()) { index ->
            responses.add(tracks.getJSONObject(index).deserializeMusicLibraryTrack())
        }
        responses
    }

    // The same rules as popular tracks apply: "genre_playlists" is required, and each element must
    // have playlist_id and title.
    val genres = getJSONArray("genre_playlists").let { categories ->
        val responses = mutableListOf<MusicLibraryPlaylistResponse>()
        repeat(categories.length()) { index ->
            responses.add(categories.getJSONObject(index).deserializeMusicLibraryCategory())
        }
        responses
    }

    val collections = getJSONArray("collections").let { collections ->
        val responses = mutableListOf<MusicLibraryPlaylistResponse>()
        repeat(collections.length()) { index ->
            responses.add(collections.getJSONObject(index).deserializeMusicLibraryCategory())
        }
        responses
    }

    return RequestHomePageResponse(popularTracks, genres, collections)
}

/**
 * The arguments are positional and must stay in the order of the MusicLibraryTrackResponse
 * constructor. The long duration is later divided by parseNsToMs in the loader.
 */
fun JSONObject.deserializeMusicLibraryTrack() = MusicLibraryTrackResponse(
    getString(KEY_EXTERNAL_ID),
    getString(KEY_TITLE),
    getString(KEY_SUBTITLE),
    getString(KEY_ARTIST),
    getString(KEY_ALBUM),
    getLong(KEY_DURATION),
    getString(KEY_URL),
    getStringOrNull(KEY_GENRE),
    getStringOrNull(KEY_MOOD),
    getStringOrNull(KEY_IMAGE_URL)
)

/**
 * Extends the JSONObject class to include a deserializePageParams function
 * that converts a JSONObject to a PageParams object.
 */
fun JSONObject.deserializePageParams() = PageParams(
    getInt(KEY_NUMBER),
    getInt(KEY_SIZE)
)

private const val KEY_EXTERNAL_ID = "external_id"
private const val KEY_TITLE = "title"
private const val KEY_SUBTITLE = "subtitle"
private const val KEY_ARTIST = "artist"
private const val KEY_ALBUM = "album"
private const val KEY_DURATION = "duration"
private const val KEY_URL = "url"
private const val KEY_GENRE = "genre"
private const val KEY_MOOD = "mood"
private const val KEY_IMAGE_URL = "image_url"
private const val KEY_NUMBER = "number"
private const val KEY_SIZE = "size"
private const val KEY_PLAYLIST_ID = "playlist_id"

/**
 * This value equals the default size of PageParams.
 */
const val ITEMS_PER_PAGE_NUMBER = 500
