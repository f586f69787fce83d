/*
 * Converts a GetPATRequest.RequestPATParams to and from a JSON object with three required string
 * keys: custom_id, license and token. fromJson collects each key into a local and skips unknown
 * keys. It builds the object only after the whole JSON object is read, so key order does not
 * matter. toJson writes all three keys in a fixed order through one shared string adapter.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GetPATRequest_RequestPATParamsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GetPATRequest.RequestPATParams>() {
    private val options: JsonReader.Options = JsonReader.Options.of("custom_id", "license", "token")

    /**
     * Shared by all three fields, since each of them is a non-null String.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "customId"
    )

    override fun fromJson(reader: JsonReader): GetPATRequest.RequestPATParams {
        var customId: String? = null
        var license: String? = null
        var token: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the key's index in options, or -1 for an unknown key. For an
            // unknown key both its name and its value must be skipped to keep the reader in step.
            // A repeated key overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null fails here and names the JSON key. An absent key fails
                // later, as a missing property.
                0 -> customId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "customId",
                    "custom_id",
                    reader
                )
                1 -> license = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "license",
                    "license",
                    reader
                )
                2 -> token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "token",
                    "token",
                    reader
                )
            }
        }
        reader.endObject()
        // Example: {"custom_id":"a","license":"b"} reaches this point with token still null, so it
        // throws for the missing token key.
        return GetPATRequest.RequestPATParams(
            customId = customId ?: throw Util.missingProperty("customId", "custom_id", reader),
            license = license ?: throw Util.missingProperty("license", "license", reader),
            token = token ?: throw Util.missingProperty("token", "token", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: GetPATRequest.RequestPATParams?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("custom_id")
        stringAdapter.toJson(writer, value.customId)
        writer.name("license")
        stringAdapter.toJson(writer, value.license)
        writer.name("token")
        stringAdapter.toJson(writer, value.token)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(" + "GetPATRequest.RequestPATParams" + ")"
}
