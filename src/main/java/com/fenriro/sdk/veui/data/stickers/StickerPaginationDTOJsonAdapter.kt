/*
 * Reads and writes the pagination object, in which all three integer keys are required. fromJson
 * collects the values into nullable locals while it scans the keys and skips unknown ones. Only
 * after the object closes does it check that each key appeared. toJson writes "offset",
 * "total_count" and "count" in that order.
 */
package com.fenriro.sdk.veui.data.stickers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class StickerPaginationDTOJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StickerPaginationDTO>() {
    /**
     * Indices 0, 1 and 2 follow this key order and select the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("offset", "total_count", "count")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "offset")

    override fun fromJson(reader: JsonReader): StickerPaginationDTO {
        // Each local stays null until its key is read, so a null after the loop means that key was
        // absent.
        var offset: Int? = null
        var totalCount: Int? = null
        var returnedCount: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    offset = intAdapter.fromJson(reader)
                    // A JSON null for a key that is present fails here with unexpectedNull, which
                    // names both the Kotlin property and the JSON key.
                    if (offset == null) {
                        throw unexpectedNull("offset", "offset", reader)
                    }
                }

                1 -> {
                    totalCount = intAdapter.fromJson(reader)
                    if (totalCount == null) {
                        throw unexpectedNull("totalCount", "total_count", reader)
                    }
                }

                2 -> {
                    returnedCount = intAdapter.fromJson(reader)
                    if (returnedCount == null) {
                        throw unexpectedNull("returnedCount", "count", reader)
                    }
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are reported in property order, so {"offset":0,"count":25} throws
        // missingProperty for totalCount. A repeated key keeps its last value.
        return StickerPaginationDTO(
            offset = offset ?: throw missingProperty("offset", "offset", reader),
            totalCount = totalCount ?: throw missingProperty("totalCount", "total_count", reader),
            returnedCount = returnedCount ?: throw missingProperty("returnedCount", "count", reader)
        )
    }

    override fun toJson(writer: JsonWriter, dto: StickerPaginationDTO?) {
        if (dto == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("offset")
        intAdapter.toJson(writer, dto.offset)
        writer.name("total_count")
        intAdapter.toJson(writer, dto.totalCount)
        writer.name("count")
        intAdapter.toJson(writer, dto.returnedCount)
        writer.endObject()
    }

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("StickerPaginationDTO").append(')')
    }
}
