/*
 * Reads and writes PageParams with Moshi's streaming API. fromJson matches keys by their index in
 * options, collects values, and checks them after endObject. toJson always writes both fields.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/** Generated from PageParams **/

class PageParamsJsonAdapter(moshi: Moshi) : JsonAdapter<PageParams>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "number",
        "size"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType!!,
        emptySet(),
        "pageNumber"
    )

    override fun fromJson(reader: JsonReader): PageParams {
        var pageNumber: Int? = null
        var size: Int? = null

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Explicit nulls throw, and unknown keys are skipped.
                0 -> pageNumber = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("pageNumber", "number", reader)
                1 -> size = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("size", "size", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        // pageNumber is required, while a missing size falls back to 500 to match the PageParams
        // default. For example, {"number":3} becomes PageParams(3, 500).
        return PageParams(
            pageNumber = pageNumber ?: throw Util.missingProperty("pageNumber", "number", reader),
            size = size ?: 500
        )
    }

    override fun toJson(writer: JsonWriter, value: PageParams?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("number")
        intAdapter.toJson(writer, value.pageNumber)
        writer.name("size")
        intAdapter.toJson(writer, value.size)
        writer.endObject()
    }

    /**
     * The capacity 32 equals 21 characters of "GeneratedJsonAdapter(", 10 of "PageParams" and 1
     * for ")".
     */
    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("PageParams").append(')')
    }
}
