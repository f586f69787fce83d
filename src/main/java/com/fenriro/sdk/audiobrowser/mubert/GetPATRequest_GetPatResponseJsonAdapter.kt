/*
 * Converts GetPATRequest.GetPatResponse to and from a JSON object with optional "data" and "error"
 * members. Each member is handed to the adapter Moshi supplies for GetPATRequest.Data or Error.
 * Missing or unknown keys never fail here, and any failure inside a present member comes from that
 * adapter.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class GetPATRequest_GetPatResponseJsonAdapter(moshi: Moshi) : JsonAdapter<GetPATRequest.GetPatResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data", "error")
    private val nullableDataAdapter: JsonAdapter<GetPATRequest.Data?> = moshi
        .adapter(GetPATRequest.Data::class.java, emptySet(), "data")
    private val nullableErrorAdapter: JsonAdapter<Error?> = moshi
        .adapter(Error::class.java, emptySet(), "error")

    /**
     * Unlike the other adapters, this one raises no missing-property error: {} yields a response
     * with both fields null, and a repeated key keeps its last value.
     */
    override fun fromJson(reader: JsonReader): GetPATRequest.GetPatResponse {
        var data: GetPATRequest.Data? = null
        var error: Error? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> data = nullableDataAdapter.fromJson(reader)
                1 -> error = nullableErrorAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return GetPATRequest.GetPatResponse(data = data, error = error)
    }

    override fun toJson(writer: JsonWriter, value: GetPATRequest.GetPatResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        // Both names are always written, even when a field is null, and how a null value comes out
        // is left to the adapter for that member.
        nullableDataAdapter.toJson(writer, value.data)
        writer.name("error")
        nullableErrorAdapter.toJson(writer, value.error)
        writer.endObject()
    }

    /**
     * 50 = 21 + 28 for "GetPATRequest.GetPatResponse" + 1.
     */
    override fun toString(): String = buildString(50) {
        append("GeneratedJsonAdapter(").append("GetPATRequest.GetPatResponse").append(')')
    }
}
