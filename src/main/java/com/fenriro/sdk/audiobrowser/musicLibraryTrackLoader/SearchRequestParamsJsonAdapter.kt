/*
 * Converts SearchRequestParams to and from a JSON object with page and title keys, using adapters
 * fetched from Moshi once per instance. Both keys are required: reading fails on a null value or
 * on a missing key, and unknown keys are skipped.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SearchRequestParamsJsonAdapter(moshi: Moshi) :
  JsonAdapter<SearchRequestParams>() {
  /**
   * Indices returned by selectName follow this order: page is 0 and title is 1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("page", "title")

  private val pageParamsAdapter: JsonAdapter<PageParams> =
      moshi.adapter(PageParams::class.java, emptySet(), "page")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  override fun fromJson(reader: JsonReader): SearchRequestParams {
    reader.beginObject()
    var page: PageParams? = null
    var title: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null fails here, while an absent key reaches the missingProperty check after
        // the loop instead.
        0 -> page = pageParamsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("page",
            "page", reader)

        1 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
            reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, an object with a page but no title throws naming title.
    return SearchRequestParams(
        page = page ?: throw Util.missingProperty("page", "page", reader),
        title = title ?: throw Util.missingProperty("title", "title", reader)
    )
  }

  /**
   * A null argument throws instead of writing JSON null; wrapping the adapter with nullSafe() is
   * what allows null.
   */
  override fun toJson(writer: JsonWriter, params: SearchRequestParams?) {
    if (params == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("page")
    pageParamsAdapter.toJson(writer, params.page)
    writer.name("title")
    stringAdapter.toJson(writer, params.title)
    writer.endObject()
  }

  override fun toString(): String = buildString(41) {
    append("GeneratedJsonAdapter(").append("SearchRequestParams").append(')')
  }
}
