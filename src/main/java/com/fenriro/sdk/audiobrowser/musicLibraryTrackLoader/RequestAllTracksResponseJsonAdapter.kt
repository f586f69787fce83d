/*
 * Reads and writes RequestAllTracksResponse as a JSON object with the keys "next_page",
 * "previous_page" and "tracks". Both page keys may be null or absent, and then the property stays
 * null, while "tracks" is required and must not be null. Keys not in options are skipped, so extra
 * fields in the input do not stop parsing.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import com.squareup.moshi.internal.Util

internal class RequestAllTracksResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<RequestAllTracksResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("next_page", "previous_page",
      "tracks")

  /**
   * One adapter instance serves both page keys, because they have the same type and nullability.
   */
  private val nullablePageParamsAdapter: JsonAdapter<PageParams?> =
      moshi.adapter(PageParams::class.java, emptySet(), "nextPage")

  private val listOfMusicLibraryTrackResponseAdapter:
      JsonAdapter<List<MusicLibraryTrackResponse>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      MusicLibraryTrackResponse::class.java), emptySet(), "tracks")

  override fun fromJson(reader: JsonReader): RequestAllTracksResponse {
    reader.beginObject()
    var nextPage: PageParams? = null
    var prevPage: PageParams? = null
    var tracks: List<MusicLibraryTrackResponse>? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> nextPage = nullablePageParamsAdapter.fromJson(reader)
        1 -> prevPage = nullablePageParamsAdapter.fromJson(reader)
        // A JSON null here throws at once, while an absent key is caught only after the loop by
        // missingProperty. An empty array is accepted.
        2 -> tracks = listOfMusicLibraryTrackResponseAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("tracks", "tracks", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RequestAllTracksResponse(
        nextPage = nextPage,
        prevPage = prevPage,
        tracks = tracks ?: throw Util.missingProperty("tracks", "tracks", reader)
    )
  }

  /**
   * Unlike fromJson, this rejects a null argument outright, so callers that need null output must
   * wrap the adapter with nullSafe.
   */
  override fun toJson(writer: JsonWriter, response: RequestAllTracksResponse?) {
    if (response == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("next_page")
    nullablePageParamsAdapter.toJson(writer, response.nextPage)
    writer.name("previous_page")
    nullablePageParamsAdapter.toJson(writer, response.prevPage)
    writer.name("tracks")
    listOfMusicLibraryTrackResponseAdapter.toJson(writer, response.tracks)
    writer.endObject()
  }

  /**
   * 46 = 21 prefix characters + 24 for the class name + 1 for ')'.
   */
  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("RequestAllTracksResponse").append(')')
    }
}
