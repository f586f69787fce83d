/*
 * Unwraps the "result" envelope around a track page and hands the inner object to the
 * RequestAllTracksResponse adapter looked up from Moshi. That adapter's rules for tracks and page
 * cursors then apply to the nested value. Writing produces the same one-key envelope.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

internal class RequestAllTracksResultResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<RequestAllTracksResultResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("result")

  private val requestAllTracksResponseAdapter: JsonAdapter<RequestAllTracksResponse> =
      moshi.adapter(RequestAllTracksResponse::class.java, emptySet(), "result")

  override fun fromJson(reader: JsonReader): RequestAllTracksResultResponse {
    reader.beginObject()
    var result: RequestAllTracksResponse? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null result throws here, and a missing "result" key throws after the loop, so a
        // wrapper is never built without a page.
        0 -> result = requestAllTracksResponseAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result", "result", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RequestAllTracksResultResponse(
        result = result ?: throw Util.missingProperty("result", "result", reader)
    )
  }

  override fun toJson(writer: JsonWriter, response: RequestAllTracksResultResponse?) {
    if (response == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("result")
    requestAllTracksResponseAdapter.toJson(writer, response.result)
    writer.endObject()
  }

  /**
   * 52 = 21 prefix characters + 30 for the class name + 1 for ')'.
   */
  override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("RequestAllTracksResultResponse").append(')')
    }
}
