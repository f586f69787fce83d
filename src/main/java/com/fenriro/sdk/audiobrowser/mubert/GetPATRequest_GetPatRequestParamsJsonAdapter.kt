/*
 * Converts GetPATRequest.GetPatRequestParams to and from a JSON object with a "method" string and
 * a nested "params" object. The nested object is handed to the adapter Moshi supplies for
 * RequestPATParams. "params" is required. "method" may be absent, and then takes
 * "GetServiceAccess", which matches the class's own default. toJson always writes both keys,
 * method first.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GetPATRequest_GetPatRequestParamsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GetPATRequest.GetPatRequestParams>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("method", "params")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "method")
    /**
     * Resolved once, when this adapter is built, and reused for every nested params object.
     */
    private val requestPATParamsAdapter:
            JsonAdapter<GetPATRequest.RequestPATParams> = moshi
        .adapter(GetPATRequest.RequestPATParams::class.java, emptySet(), "params")

    override fun fromJson(reader: JsonReader): GetPATRequest.GetPatRequestParams {
        // Falls back to the class's default when "method" is absent
        var method: String = "GetServiceAccess"
        // Stays null unless a "params" key appears; reaching the end in that state throws
        // missingProperty.
        var params: GetPATRequest.RequestPATParams? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit "method": null throws rather than falling back, because only an
                // absent key keeps the default; for example {"params":{...}} yields method
                // "GetServiceAccess".
                0 -> method = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "method",
                        "method",
                        reader
                    )
                1 -> params = requestPATParamsAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "params",
                        "params",
                        reader
                    )
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return GetPATRequest.GetPatRequestParams(
            method = method,
            params = params ?: throw Util.missingProperty(
                "params",
                "params",
                reader
            )
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: GetPATRequest.GetPatRequestParams?
    ) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("method")
        stringAdapter.toJson(writer, value.method)
        writer.name("params")
        requestPATParamsAdapter.toJson(writer, value.params)
        writer.endObject()
    }

    override fun toString(): String =
        buildString(55) {
            append("GeneratedJsonAdapter(").append("GetPATRequest.GetPatRequestParams")
                .append(')')
        }
}
