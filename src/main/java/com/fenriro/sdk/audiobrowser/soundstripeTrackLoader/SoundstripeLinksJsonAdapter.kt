/*
 * Converts a links JSON object to and from SoundstripeLinks using Moshi's streaming reader and
 * writer. Reading walks the object once. It matches each key against a fixed name table and hands
 * the value to a delegate adapter, which is built from the Moshi instance when the adapter is
 * constructed. Writing emits all six keys in a fixed order. Only self is required; the other five
 * may be absent or null.
 */
package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

class SoundstripeLinksJsonAdapter(moshi: Moshi) : JsonAdapter<SoundstripeLinks>() {
    /**
     * selectName returns a key's position in this list, so the order here must match the numbered
     * branches in fromJson. It returns -1 for any key not listed.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("self", "first", "prev", "next", "last", "meta")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "self")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "first")
    private val nullableSoundstripeLinksMetaAdapter: JsonAdapter<SoundstripeLinksMeta?> = moshi.adapter(
            SoundstripeLinksMeta::class.java, emptySet(), "meta")

    override fun fromJson(reader: JsonReader): SoundstripeLinks {
        var self: String? = null
        var first: String? = null
        var prev: String? = null
        var next: String? = null
        var last: String? = null
        var meta: SoundstripeLinksMeta? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for self throws at once, while a missing self is
                    // caught only after the loop. A repeated key overwrites its earlier value, so
                    // the last occurrence wins.
                    self = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("self", "self", reader)
                }
                1 -> {
                    first = nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    prev = nullableStringAdapter.fromJson(reader)
                }
                3 -> {
                    next = nullableStringAdapter.fromJson(reader)
                }
                4 -> {
                    last = nullableStringAdapter.fromJson(reader)
                }
                5 -> {
                    meta = nullableSoundstripeLinksMetaAdapter.fromJson(reader)
                }
                -1 -> {
                    // An unlisted key is dropped together with its whole value, nested or not, so
                    // reading continues at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The object has been fully consumed by now, so a missing self fails here. Optional links
        // that never appeared stay null.
        return SoundstripeLinks(self ?: throw Util.missingProperty("self", "self", reader), first, prev, next, last,
                meta)
    }

    override fun toJson(writer: JsonWriter,
                        value: SoundstripeLinks?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("self")
        stringAdapter.toJson(writer, value.self)
        // Whether null first, prev, next, last or meta values appear in the output depends on the
        // writer's serializeNulls setting.
        writer.name("first")
        nullableStringAdapter.toJson(writer, value.first)
        writer.name("prev")
        nullableStringAdapter.toJson(writer, value.prev)
        writer.name("next")
        nullableStringAdapter.toJson(writer, value.next)
        writer.name("last")
        nullableStringAdapter.toJson(writer, value.last)
        writer.name("meta")
        nullableSoundstripeLinksMetaAdapter.toJson(writer, value.meta)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(" + "SoundstripeLinks" + ')'
}
