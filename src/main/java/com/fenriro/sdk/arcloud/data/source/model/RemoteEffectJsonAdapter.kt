/*
 * Converts RemoteEffect to and from JSON by hand through Moshi's streaming reader and writer.
 * fromJson reads each key, matches it by position in options, and collects the values into local
 * nullable vars. Only after endObject does it build the RemoteEffect, throwing if a required key
 * never appeared. toJson writes the four keys back in a fixed order.
 */
package com.fenriro.sdk.arcloud.data.source.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RemoteEffectJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RemoteEffect>() {
    /**
     * The index of each name in this list is what selectName returns, so the when branches 0 to 3
     * depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("URL",
            "Preview",
            "ETag",
            "type")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            setOf(), "url")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            setOf(), "arType")

    override fun fromJson(reader: JsonReader): RemoteEffect {
        var url: String? = null
        var preview: String? = null
        var eTag: String? = null
        var arType: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A result of -1 means the name is not in options. The name and its whole value are
            // then skipped, so extra keys do not break parsing.
            when (reader.selectName(this.options)) {
                // A key that is present with a JSON null value fails here at once, unlike an
                // absent key, which is caught after the loop.
                0 -> url = this.stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("url", "URL", reader)
                1 -> preview = this.stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("preview", "Preview", reader)
                2 -> eTag = this.stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("eTag", "ETag", reader)
                3 -> arType = this.nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing required keys are reported only here; an absent type key simply leaves arType
        // null.
        return RemoteEffect(
                url = url ?: throw Util.missingProperty("url", "URL", reader),
                preview = preview ?: throw Util.missingProperty("preview", "Preview", reader),
                eTag = eTag ?: throw Util.missingProperty("eTag", "ETag", reader),
                arType = arType
        )
    }

    override fun toJson(writer: JsonWriter, value: RemoteEffect?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("URL")
        this.stringAdapter.toJson(writer, value.url)
        writer.name("Preview")
        this.stringAdapter.toJson(writer, value.preview)
        writer.name("ETag")
        this.stringAdapter.toJson(writer, value.eTag)
        writer.name("type")
        this.nullableStringAdapter.toJson(writer, value.arType)
        writer.endObject()
    }

    /**
     * The capacity of 34 is exactly the length of GeneratedJsonAdapter(RemoteEffect).
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("RemoteEffect").append(')') }
}
