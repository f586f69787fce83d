/*
 * Reads and writes SoundstripeLinksMeta with Moshi, mapping the JSON key total_count to its single
 * nullable count. Parsing scans the object's keys, keeps total_count and discards the rest.
 * Writing emits total_count alone.
 */
package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SoundstripeLinksMetaJsonAdapter(moshi: Moshi) : JsonAdapter<SoundstripeLinksMeta>() {
    private val options: JsonReader.Options = JsonReader.Options.of("total_count")
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "count")

    override fun fromJson(reader: JsonReader): SoundstripeLinksMeta {
        var count: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An absent or null total_count leaves count null, so an empty object {}
                    // yields SoundstripeLinksMeta(null). A fractional number such as 1.5 makes the
                    // delegate Int adapter fail.
                    count = nullableIntAdapter.fromJson(reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SoundstripeLinksMeta(count)
    }

    override fun toJson(writer: JsonWriter,
                        value: SoundstripeLinksMeta?) {
        // A null value is refused rather than written as JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("total_count")
        nullableIntAdapter.toJson(writer, value.count)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(" + "SoundstripeLinksMeta" + ')'
}
