/*
 * Converts Channel to and from a JSON object with keys channel_id and name. fromJson reads names
 * in any order, matches them against the options table and skips the rest. It builds the Channel
 * only once the object is closed and both values were seen. toJson always writes channel_id first,
 * then name.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ChannelJsonAdapter(moshi: Moshi) : JsonAdapter<Channel>() {
    /**
     * selectName returns 0 for channel_id, 1 for name and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("channel_id", "name")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "channelId")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "name")

    override fun fromJson(reader: JsonReader): Channel {
        var channelId: Int? = null
        var name: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // An explicit null throws immediately; a repeated key keeps the last value.
                0 -> channelId = this.intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("channelId", "channel_id",
                    reader)

                1 -> name = this.stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("name", "name",
                    reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For {"channel_id": 3} the loop ends with name still null, so this throws a
        // missing-property error for name.
        return Channel(
            channelId = channelId
                ?: throw Util.missingProperty("channelId", "channel_id", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: Channel?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("channel_id")
        this.intAdapter.toJson(writer, value.channelId)
        writer.name("name")
        this.stringAdapter.toJson(writer, value.name)
        writer.endObject()
    }

    /**
     * Capacity 29 equals the built text's length: 21 + 7 for Channel + 1.
     */
    override fun toString(): String =
        buildString(29) {
            append("GeneratedJsonAdapter(").append("Channel").append(')')
        }
}
