/*
 * Reads and writes StickerGifDTO as a JSON object with the keys id, images and title, using
 * Moshi's String adapter for both text fields and a nested adapter for Images. fromJson collects
 * each field while streaming, ignores unknown keys, and builds the DTO only after the object
 * closes; toJson writes the three fields in a fixed order.
 */
package com.fenriro.sdk.veui.data.stickers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class StickerGifDTOJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StickerGifDTO>() {
    /**
     * The positions in this list pick the when branches in fromJson: 0 is id, 1 is images and 2 is
     * title.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "images", "title")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    private val imagesAdapter: JsonAdapter<StickerGifDTO.Images> =
        moshi.adapter(StickerGifDTO.Images::class.java, emptySet(), "images")

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("StickerGifDTO").append(')')
    }

    override fun fromJson(reader: JsonReader): StickerGifDTO {
        var _id: String? = null
        var _images: StickerGifDTO.Images? = null
        var _title: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for any key not in options, and that name and its whole value
            // are skipped.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                // An explicit JSON null fails at once through unexpectedNull, while a repeated key
                // simply overwrites the earlier value.
                0 -> _id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "id",
                    "id",
                    reader
                )

                1 -> _images = imagesAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "images",
                    "images",
                    reader
                )

                2 -> _title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "title",
                    "title",
                    reader
                )
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local variable null, so missingProperty is thrown.
        // For example, an object with only id and images fails on title.
        return StickerGifDTO(
            _id ?: throw Util.missingProperty("id", "id", reader),
            _images ?: throw Util.missingProperty("images", "images", reader),
            _title ?: throw Util.missingProperty("title", "title", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: StickerGifDTO?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("images")
        imagesAdapter.toJson(writer, value_.images)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.endObject()
    }
}
