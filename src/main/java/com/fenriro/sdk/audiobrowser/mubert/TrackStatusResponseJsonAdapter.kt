/*
 * Converts between JSON and TrackStatusResponse, matching the "data" and "error" keys through
 * adapters taken from Moshi at construction. Both members are optional and independent: absent or
 * null keys leave the property null, unknown keys are skipped, and a repeated key keeps its last
 * value.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class TrackStatusResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TrackStatusResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data", "error")

    private val nullableRequestTrackDataAdapter: JsonAdapter<RequestTrackData?> = moshi.adapter(
        RequestTrackData::class.java, emptySet(), "data")

    private val nullableErrorAdapter: JsonAdapter<Error?> = moshi.adapter(
        Error::class.java, emptySet(), "error")

    /**
     * 41 is the exact length of "GeneratedJsonAdapter(TrackStatusResponse)": 21 + 19 + 1.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("TrackStatusResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): TrackStatusResponse {
        var data: RequestTrackData? = null
        var error: Error? = null
        // beginObject throws if the next value is not a JSON object, so a bare null reply cannot
        // be read by this adapter.
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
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
        return TrackStatusResponse(
            data = data,
            error = error
        )
    }

    override fun toJson(writer: JsonWriter, value: TrackStatusResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        // Both names are always written; whether a null value appears as null or is dropped
        // depends on the writer's serializeNulls setting.
        nullableRequestTrackDataAdapter.toJson(writer, value.data)
        writer.name("error")
        nullableErrorAdapter.toJson(writer, value.error)
        writer.endObject()
    }
}
