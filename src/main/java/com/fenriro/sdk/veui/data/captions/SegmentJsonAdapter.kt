/*
 * Converts caption word segments between Moshi JSON objects with the keys start, end and word and
 * Segment values. Reading walks the object's fields, matches each name against a prebuilt options
 * table and fills three nullable locals. The Segment is built only after the object closes.
 * Writing emits the same three keys in a fixed order. Both directions share the long and string
 * delegate adapters, which are created once from the Moshi instance.
 */
package com.fenriro.sdk.veui.data.captions

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SegmentJsonAdapter(moshi: Moshi) : JsonAdapter<Segment>() {
    /**
     * selectName returns a key's index in this list, so the when branches below depend on this
     * order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("start", "end", "word")
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "startMs")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "word")

    override fun fromJson(reader: JsonReader): Segment {
        reader.beginObject()
        var startMs: Long? = null
        var endMs: Long? = null
        var word: String? = null
        while (reader.hasNext()) {
            // An unknown key returns -1 and is skipped along with its value. A repeated key keeps
            // its last value. An explicit JSON null throws at once, while an absent key is
            // reported only after the whole object has been read.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> startMs = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("startMs", "start", reader)
                1 -> endMs = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("endMs", "end", reader)
                2 -> word = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("word", "word", reader)
            }
        }
        reader.endObject()
        // For example, {"start":120,"end":480} reads both longs and then fails here with a
        // missing-property error that names word.
        return Segment(
            startMs = startMs ?: throw Util.missingProperty("startMs", "start", reader),
            endMs = endMs ?: throw Util.missingProperty("endMs", "end", reader),
            word = word ?: throw Util.missingProperty("word", "word", reader)
        )
    }

    /**
     * Null input throws, so a caller that must write null has to wrap this adapter with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: Segment?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("start")
        longAdapter.toJson(writer, value_.startMs)
        writer.name("end")
        longAdapter.toJson(writer, value_.endMs)
        writer.name("word")
        stringAdapter.toJson(writer, value_.word)
        writer.endObject()
    }

    override fun toString(): String {
        return StringBuilder(29)
            .append("GeneratedJsonAdapter(")
            .append("Segment")
            .append(')')
            .toString()
    }
}
