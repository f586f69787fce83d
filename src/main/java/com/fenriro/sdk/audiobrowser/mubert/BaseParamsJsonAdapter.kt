/*
 * Converts BaseParams to and from a JSON object with the single key "pat". Reading walks the
 * object's names against the prebuilt options table, decodes the value with a String adapter taken
 * from the Moshi instance, and builds the object only after the closing brace. Writing emits the
 * same key from mubertPAT.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BaseParamsJsonAdapter(moshi: Moshi) : JsonAdapter<BaseParams>() {
    /**
     * selectName returns 0 for "pat" and -1 for any other name, matching the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("pat")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "mubertPAT")

    override fun fromJson(reader: JsonReader): BaseParams {
        var mubertPAT: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // A JSON null for "pat" throws at once; if the key repeats, the last value wins.
                0 -> mubertPAT = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "mubertPAT", "pat",
                    reader
                )

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing "pat" throws here, so an empty object {} fails after endObject.
        return BaseParams(
            mubertPAT = mubertPAT
                ?: throw Util.missingProperty("mubertPAT", "pat", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: BaseParams?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("pat")
        this.stringAdapter.toJson(writer, value.mubertPAT)
        writer.endObject()
    }

    /**
     * Capacity 32 is the exact length: 21 for the prefix, 10 for BaseParams, 1 for ')'.
     */
    override fun toString(): String =
        buildString(32) {
            append("GeneratedJsonAdapter(").append("BaseParams").append(')')
        }
}
