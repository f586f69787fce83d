/*
 * Reads and writes a sticker's images object. The JSON key "fixed_height_small" maps to the
 * preview property and "original" maps to original, and both are parsed as GifData through one
 * shared nested adapter. fromJson leaves a rendition null when its key is absent and skips unknown
 * keys. toJson writes both keys in a fixed order.
 */
package com.fenriro.sdk.veui.data.stickers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class StickerGifDTO_ImagesJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StickerGifDTO.Images>() {
    /**
     * The index order here matches the when branches below: 0 is "fixed_height_small" and 1 is
     * "original".
     */
    private val options: JsonReader.Options = JsonReader.Options.of("fixed_height_small", "original")

    private val nullableGifDataAdapter: JsonAdapter<StickerGifDTO.GifData?> =
        moshi.adapter<StickerGifDTO.GifData?>(StickerGifDTO.GifData::class.java, emptySet(),
        "preview")

    override fun fromJson(reader: JsonReader): StickerGifDTO.Images {
        var preview: StickerGifDTO.GifData? = null
        var original: StickerGifDTO.GifData? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> preview = nullableGifDataAdapter.fromJson(reader)
                // Example: {"fixed_height_small":{"url":"a"},"extra":1} gives a preview whose url
                // is "a". The "extra" key gets -1 from selectName and is skipped, and original
                // stays null.
                1 -> original = nullableGifDataAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return StickerGifDTO.Images(
            preview = preview,
            original = original
        )
    }

    override fun toJson(writer: JsonWriter, images: StickerGifDTO.Images?) {
        if (images == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("fixed_height_small")
        nullableGifDataAdapter.toJson(writer, images.preview)
        writer.name("original")
        nullableGifDataAdapter.toJson(writer, images.original)
        writer.endObject()
    }

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("StickerGifDTO.Images").append(')')
    }
}
