/*
 * Parses and writes RequestHomePageResponse as a JSON object with three required array keys.
 * "popular_tracks" goes through a track-list adapter, while "genre_playlists" and "collections"
 * share one playlist-list adapter because their element type is the same. Each key must be present
 * and non-null. Input key order does not matter, and unrecognized keys are skipped.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import com.squareup.moshi.internal.Util

class RequestHomePageResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<RequestHomePageResponse>() {
  /**
   * Option indices 0, 1 and 2 follow the order of these names and must match the branches in
   * fromJson. Reordering one without the other would store values in the wrong property.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("popular_tracks",
      "genre_playlists", "collections")

  private val listOfMusicLibraryTrackResponseAdapter:
      JsonAdapter<List<MusicLibraryTrackResponse>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      MusicLibraryTrackResponse::class.java), emptySet(), "popularTracks")

  private val listOfMusicLibraryPlaylistResponseAdapter:
      JsonAdapter<List<MusicLibraryPlaylistResponse>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      MusicLibraryPlaylistResponse::class.java), emptySet(), "genrePlaylists")

  override fun fromJson(reader: JsonReader): RequestHomePageResponse {
    reader.beginObject()
    var popularTracks: List<MusicLibraryTrackResponse>? = null
    var genrePlaylists: List<MusicLibraryPlaylistResponse>? = null
    var collections: List<MusicLibraryPlaylistResponse>? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // The error pairs the Kotlin property with its JSON key, for example popularTracks with
        // popular_tracks, so a failure names both.
        0 -> popularTracks = listOfMusicLibraryTrackResponseAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("popularTracks", "popular_tracks", reader)
        1 -> genrePlaylists = listOfMusicLibraryPlaylistResponseAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("genrePlaylists", "genre_playlists", reader)
        2 -> collections = listOfMusicLibraryPlaylistResponseAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("collections", "collections", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // For input such as {"popular_tracks": [], "genre_playlists": []}, the first two checks pass
    // with empty lists and the third throws missingProperty for collections.
    reader.endObject()
    return RequestHomePageResponse(
        popularTracks = popularTracks ?: throw Util.missingProperty("popularTracks",
            "popular_tracks", reader),
        genrePlaylists = genrePlaylists ?: throw Util.missingProperty("genrePlaylists",
            "genre_playlists", reader),
        collections = collections ?: throw Util.missingProperty("collections", "collections",
            reader)
    )
  }

  override fun toJson(writer: JsonWriter, response: RequestHomePageResponse?) {
    if (response == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("popular_tracks")
    listOfMusicLibraryTrackResponseAdapter.toJson(writer, response.popularTracks)
    writer.name("genre_playlists")
    listOfMusicLibraryPlaylistResponseAdapter.toJson(writer, response.genrePlaylists)
    writer.name("collections")
    listOfMusicLibraryPlaylistResponseAdapter.toJson(writer, response.collections)
    writer.endObject()
  }

  /**
   * 45 = 21 prefix characters + 23 for the class name + 1 for ')'.
   */
  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("RequestHomePageResponse").append(')')
    }
}
