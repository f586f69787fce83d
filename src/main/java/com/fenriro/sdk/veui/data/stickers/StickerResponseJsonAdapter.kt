/*
 * Reads and writes the top-level sticker response, which has a required "data" array of stickers
 * and an optional "pagination" object. Parsing of the list elements goes to a list adapter, and
 * parsing of pagination goes to a nested pagination adapter, so their own rules apply inside those
 * values. Unknown top-level keys are skipped, and toJson always writes both keys.
 */
package com.fenriro.sdk.veui.data.stickers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

internal class StickerResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StickerResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data", "pagination")

    /**
     * Types.newParameterizedType keeps StickerGifDTO as the element type, so Moshi can resolve an
     * adapter for each list entry.
     */
    private val listOfStickerGifDTOAdapter: JsonAdapter<List<StickerGifDTO>> =
        moshi.adapter<List<StickerGifDTO>>(Types.newParameterizedType(List::class.java,
        StickerGifDTO::class.java), emptySet(), "data")

    private val nullableStickerPaginationDTOAdapter: JsonAdapter<StickerPaginationDTO?> =
        moshi.adapter<StickerPaginationDTO?>(StickerPaginationDTO::class.java, emptySet(),
        "pagination")

    override fun fromJson(reader: JsonReader): StickerResponse {
        var data: List<StickerGifDTO>? = null
        var pagination: StickerPaginationDTO? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    data = listOfStickerGifDTOAdapter.fromJson(reader)
                    // "data": null fails here. An empty array passes and yields an empty list.
                    if (data == null) {
                        throw unexpectedNull("data_", "data", reader)
                    }
                }

                // Pagination may be absent or null without error, and in both cases the field
                // stays null.
                1 -> pagination = nullableStickerPaginationDTOAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"pagination":{}} with no "data" key reads the whole object first and then
        // throws missingProperty for data_.
        return StickerResponse(
            data = data ?: throw missingProperty("data_", "data", reader),
            pagination = pagination
        )
    }

    override fun toJson(writer: JsonWriter, response: StickerResponse?) {
        if (response == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("data")
        listOfStickerGifDTOAdapter.toJson(writer, response.data)
        writer.name("pagination")
        nullableStickerPaginationDTOAdapter.toJson(writer, response.pagination)
        writer.endObject()
    }

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("StickerResponse").append(')')
    }
}
