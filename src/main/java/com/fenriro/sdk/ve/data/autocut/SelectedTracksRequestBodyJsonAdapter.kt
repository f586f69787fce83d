/*
 * Moshi adapter that reads and writes SelectedTracksRequestBody as a JSON object with "ids" as its
 * only recognised key. The list itself is handled by a List<String> adapter obtained from the
 * Moshi instance when the adapter is constructed.
 */
package com.fenriro.sdk.ve.data.autocut

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import com.squareup.moshi.internal.Util

class SelectedTracksRequestBodyJsonAdapter(
        moshi: Moshi
) : JsonAdapter<SelectedTracksRequestBody>() {

    /**
     * Prebuilt name table, so selectName returns 0 for "ids" and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ids")
    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "ids")

    override fun fromJson(reader: JsonReader): SelectedTracksRequestBody {
        var ids: List<String>? = null
        reader.beginObject()



        // Unknown keys are skipped together with their values, so extra fields never cause a
        // failure.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null for ids throws here, and a repeated ids key overwrites the earlier
                // value.
                0 -> ids = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ids", "ids", reader)
            }
        }
        reader.endObject()
        // Throws if the object ended without an ids key, e.g. {} fails but {"other":1,"ids":[]}
        // yields an empty list.
        return SelectedTracksRequestBody(
                ids = ids ?: throw Util.missingProperty("ids", "ids", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: SelectedTracksRequestBody?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ids")
        listOfStringAdapter.toJson(writer, value.ids)
        writer.endObject()
    }

    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("SelectedTracksRequestBody").append(')')
    }
}
