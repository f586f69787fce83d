/*
 * Reads and writes an Error as a JSON object with an integer "code" and a string "text", using
 * Moshi's int and string adapters. fromJson walks the object's names once and stores each known
 * value. It skips anything else and builds the Error only after the closing brace, so both keys
 * are required and their order does not matter.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ErrorJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Error>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("code", "text")
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "code")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "text")

    /**
     * A repeated key overwrites the earlier value, so {"code":1,"code":2,"text":"x"} yields code
     * 2, and an unknown name such as "extra" is read and dropped.
     */
    override fun fromJson(reader: JsonReader): Error {
        var code: Int? = null
        var text: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null throws here, which differs from a missing key, which
                // throws only after endObject.
                0 -> code = intAdapter.fromJson(reader)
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
                -1 -> {
                    // selectName leaves an unmatched name unread, so the name and its value must
                    // both be skipped to keep the reader in step.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Error(
            code = code ?: throw Util.missingProperty(
                "code",
                "code",
                reader
            ),
            text = text ?: throw Util.missingProperty(
                "text",
                "text",
                reader
            )
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: Error?
    ) {
        // A top-level null must go through nullSafe(), because this adapter never writes JSON null
        // for the whole value.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        intAdapter.toJson(writer, value.code)
        writer.name("text")
        stringAdapter.toJson(writer, value.text)
        writer.endObject()
    }

    override fun toString(): String =
        buildString(27) {
            append("GeneratedJsonAdapter(").append("Error")
                .append(')')
        }
}
