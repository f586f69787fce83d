/*
 * Reads and writes a Group JSON object whose name, group_id and channels keys are all required and
 * non-null. fromJson gathers the values in any order into nullable locals and skips unknown keys.
 * It throws if any key is absent or explicitly null. channels is decoded as a list, with each
 * element handled by Moshi's adapter for Channel. toJson writes the three keys in a fixed order.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GroupJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Group>() {
    private val options: JsonReader.Options = JsonReader.Options.of("name", "group_id", "channels")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "name"
    )

    /**
     * Looked up with the primitive int type, yet read into a nullable Int local so that an absent
     * group_id can be told apart from 0.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType,
        emptySet(),
        "groupId"
    )

    /**
     * Built from the parameterized List<Channel> type so that each element is decoded as a
     * Channel. An empty JSON array gives an empty list.
     */
    private val listOfChannelAdapter: JsonAdapter<List<Channel>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Channel::class.java),
            emptySet(), "channels")

    override fun fromJson(reader: JsonReader): Group {
        var name: String? = null
        var groupId: Int? = null
        var channels: List<Channel>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "name",
                    "name",
                    reader
                )
                1 -> groupId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "groupId",
                    "group_id",
                    reader
                )
                2 -> channels = listOfChannelAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "channels",
                    "channels",
                    reader
                )
            }
        }
        reader.endObject()
        // Each ?: throws naming both the Kotlin property and its JSON key, for example
        // groupId/group_id when only name and channels were sent.
        return Group(
            name = name ?: throw Util.missingProperty("name", "name", reader),
            groupId = groupId ?: throw Util.missingProperty("groupId", "group_id", reader),
            channels = channels ?: throw Util.missingProperty("channels", "channels", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: Group?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("group_id")
        intAdapter.toJson(writer, value.groupId)
        writer.name("channels")
        listOfChannelAdapter.toJson(writer, value.channels)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(" + "Group" + ")"
}
