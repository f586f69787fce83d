/*
 * Reads and writes RequestTracksResponse as a JSON object with five keys, passing nested values to
 * adapters obtained from the Moshi instance once in the constructor. Reading accepts keys in any
 * order and skips unknown ones; only tracks must be present and non-null.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RequestTracksResponseJsonAdapter(moshi: Moshi) :
  JsonAdapter<RequestTracksResponse>() {
  /**
   * selectName returns the position in this list, so this order must match the branches in
   * fromJson: next_page is 0 and tracks is 4.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("next_page", "previous_page",
      "playlist_id", "title", "tracks")

  /**
   * One nullable adapter serves both next_page and previous_page.
   */
  private val nullablePageParamsAdapter: JsonAdapter<PageParams?> =
      moshi.adapter(PageParams::class.java, emptySet(), "nextPage")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "playlistId")

  private val listOfMusicLibraryTrackResponseAdapter:
      JsonAdapter<List<MusicLibraryTrackResponse>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      MusicLibraryTrackResponse::class.java), emptySet(), "tracks")

  override fun fromJson(reader: JsonReader): RequestTracksResponse {
    reader.beginObject()
    var nextPage: PageParams? = null
    var prevPage: PageParams? = null
    var playlistId: String? = null
    var title: String? = null
    var tracks: List<MusicLibraryTrackResponse>? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> nextPage = nullablePageParamsAdapter.fromJson(reader)
        1 -> prevPage = nullablePageParamsAdapter.fromJson(reader)
        2 -> playlistId = nullableStringAdapter.fromJson(reader)
        3 -> title = nullableStringAdapter.fromJson(reader)
        // Unlike the other four keys, an explicit null for tracks fails at once instead of being
        // stored.
        4 -> tracks = listOfMusicLibraryTrackResponseAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("tracks", "tracks", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both calls are needed to consume the unknown key and its value, so the next hasNext
          // sees the following key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared leaves its local at null, and for tracks that throws: {"tracks":
    // []} gives four null fields and an empty list, while {"title": "x"} fails.
    return RequestTracksResponse(
        nextPage = nextPage,
        prevPage = prevPage,
        playlistId = playlistId,
        title = title,
        tracks = tracks ?: throw Util.missingProperty("tracks", "tracks", reader)
    )
  }

  override fun toJson(writer: JsonWriter, response: RequestTracksResponse?) {
    if (response == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written with the same names and order that fromJson reads.
    writer.beginObject()
    writer.name("next_page")
    nullablePageParamsAdapter.toJson(writer, response.nextPage)
    writer.name("previous_page")
    nullablePageParamsAdapter.toJson(writer, response.prevPage)
    writer.name("playlist_id")
    nullableStringAdapter.toJson(writer, response.playlistId)
    writer.name("title")
    nullableStringAdapter.toJson(writer, response.title)
    writer.name("tracks")
    listOfMusicLibraryTrackResponseAdapter.toJson(writer, response.tracks)
    writer.endObject()
  }

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("RequestTracksResponse").append(')')
  }
}
