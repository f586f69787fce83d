/*
 * Converts between PageRequestParams and a JSON object with the single key "page", passing the
 * nested value to a PageParams adapter taken from the given Moshi. Reading skips other keys but
 * throws if "page" is null or absent, and writing emits only that key.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

internal class PageRequestParamsJsonAdapter(moshi: Moshi) : JsonAdapter<PageRequestParams>() {
  private val options: JsonReader.Options = JsonReader.Options.of(
      "page")

  private val pageParamsAdapter: JsonAdapter<PageParams> = moshi.adapter(PageParams::class.java,
      emptySet(), "page")

  override fun fromJson(reader: JsonReader): PageRequestParams {
    reader.beginObject()
    var page: PageParams? = null
    while (reader.hasNext()) {
      // selectName gives the key's index in options, or -1 for any other key, and a repeated
      // "page" key overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> page = pageParamsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("page",
            "page", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return PageRequestParams(
        page = page ?: throw Util.missingProperty("page", "page", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: PageRequestParams?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("page")
    pageParamsAdapter.toJson(writer, value_.page)
    writer.endObject()
  }

  /**
   * 39 is the exact result length: 21 prefix characters, 17 for the class name and 1 for ')'.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("PageRequestParams").append(')')
    }
}
