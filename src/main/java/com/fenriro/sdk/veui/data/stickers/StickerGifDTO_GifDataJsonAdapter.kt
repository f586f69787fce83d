/*
 * Reads and writes the JSON object for one GIF rendition, which holds only an optional "url"
 * string. fromJson walks the object's keys, keeps "url", skips every other key and then builds
 * GifData. toJson always writes the single "url" key.
 */
package com.fenriro.sdk.veui.data.stickers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class StickerGifDTO_GifDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StickerGifDTO.GifData>() {
    /**
     * selectName returns 0 for "url" and -1 for any other key, and that index picks the branch in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("url")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
        emptySet(), "url")

    override fun fromJson(reader: JsonReader): StickerGifDTO.GifData {
        var url: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If "url" appears twice, the later value overwrites the earlier one. If it never
                // appears, url stays null and no error is raised.
                0 -> url = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return StickerGifDTO.GifData(
            url = url
        )
    }

    override fun toJson(writer: JsonWriter, gifData: StickerGifDTO.GifData?) {
        if (gifData == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("url")
        nullableStringAdapter.toJson(writer, gifData.url)
        writer.endObject()
    }

    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("StickerGifDTO.GifData").append(')')
    }
}
