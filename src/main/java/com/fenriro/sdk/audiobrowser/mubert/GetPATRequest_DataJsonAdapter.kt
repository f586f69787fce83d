/*
 * Converts a JSON object with "code", "text" and "pat" strings to GetPATRequest.Data and back. One
 * string adapter serves all three fields. fromJson collects values in any key order, ignores
 * unknown keys, and builds Data only after the object closes, so each of the three keys must be
 * present and non-null. toJson always writes all three keys in the fixed order code, text, pat.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GetPATRequest_DataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GetPATRequest.Data>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("code", "text", "pat")
    /**
     * The "code" name is passed to Moshi's lookup, yet this same instance also reads and writes
     * text and pat.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "code")

    override fun fromJson(reader: JsonReader): GetPATRequest.Data {
        var code: String? = null
        var text: String? = null
        var pat: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // {"code":null,...} throws here, while leaving "code" out throws later, when Data
                // is built.
                0 -> code = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "code",
                        "code",
                        reader
                    )
                1 -> text = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "text",
                        "text",
                        reader
                    )
                2 -> pat = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "pat",
                        "pat",
                        reader
                    )
                -1 -> {
                    // selectName returned -1 without reading the name, so the name is skipped
                    // before its value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"pat":"p","text":"t"} reaches this point with code still null, so
        // missingProperty throws for "code".
        return GetPATRequest.Data(
            code = code ?: throw Util.missingProperty(
                "code",
                "code",
                reader
            ),
            text = text ?: throw Util.missingProperty(
                "text",
                "text",
                reader
            ),
            pat = pat ?: throw Util.missingProperty(
                "pat",
                "pat",
                reader
            )
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: GetPATRequest.Data?
    ) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        stringAdapter.toJson(writer, value.code)
        writer.name("text")
        stringAdapter.toJson(writer, value.text)
        writer.name("pat")
        stringAdapter.toJson(writer, value.pat)
        writer.endObject()
    }

    override fun toString(): String =
        buildString(40) {
            append("GeneratedJsonAdapter(").append("GetPATRequest.Data")
                .append(')')
        }
}
