/*
 * Turns a JSON object with optional "data" and "error" members into a RequestTrackResponse and
 * back, passing each member to an adapter obtained from the Moshi instance at construction.
 * Neither member is required: a key that is absent or null leaves its property null. No check ties
 * the two together, so both, one or neither may be set.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class RequestTrackResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RequestTrackResponse>() {
    /**
     * selectName returns the index of a matched name here (0 for data, 1 for error), or -1 for any
     * other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data", "error")

    private val nullableRequestTrackDataAdapter: JsonAdapter<RequestTrackData?> = moshi.adapter(
        RequestTrackData::class.java,
        emptySet(), "data"
    )

    private val nullableErrorAdapter: JsonAdapter<Error?> = moshi.adapter(Error::class.java, emptySet(),
        "error")

    /**
     * Capacity 42 is the exact length of "GeneratedJsonAdapter(RequestTrackResponse)": 21 + 20 +
     * 1.
     */
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("RequestTrackResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): RequestTrackResponse {
        var data: RequestTrackData? = null
        var error: Error? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated key overwrites the earlier value, so the last occurrence wins.
                0 -> data = nullableRequestTrackDataAdapter.fromJson(reader)
                1 -> error = nullableErrorAdapter.fromJson(reader)
                // Unknown property: skip its name and value
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RequestTrackResponse(
            data = data,
            error = error
        )
    }

    override fun toJson(writer: JsonWriter, value: RequestTrackResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        nullableRequestTrackDataAdapter.toJson(writer, value.data)
        writer.name("error")
        nullableErrorAdapter.toJson(writer, value.error)
        writer.endObject()
    }
}
