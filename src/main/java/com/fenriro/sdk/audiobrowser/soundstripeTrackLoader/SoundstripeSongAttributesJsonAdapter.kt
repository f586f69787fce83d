/*
 * Reads and writes the attributes object of a song as JSON through Moshi, field by field. The
 * constructor gets one adapter per value kind from the given Moshi, and fromJson and toJson reuse
 * those four adapters for all nine keys. Reading accepts keys in any order, skips unknown ones and
 * leaves absent keys as null, so no attribute is required. Writing emits all nine names in a fixed
 * order.
 */
package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.io.IOException

class SoundstripeSongAttributesJsonAdapter : JsonAdapter<SoundstripeSongAttributes> {

    /**
     * The index of each name here is its branch number in fromJson's when, so reordering or
     * inserting a name must be mirrored there; for example, "playlist_ids" is index 6.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "bpm",
        "description",
        "energy",
        "explicit",
        "key",
        "lyrics",
        "playlist_ids",
        "tags",
        "title"
    )

    private val nullableIntAdapter: JsonAdapter<Int?>
    private val nullableStringAdapter: JsonAdapter<String?>
    private val nullableBooleanAdapter: JsonAdapter<Boolean?>
    private val nullableAnyAdapter: JsonAdapter<Any?>

    constructor(moshi: Moshi) {
        // javaObjectType asks for the boxed Integer and Boolean adapters, which pass a JSON null
        // through as null instead of failing the way the primitive adapters do.
        this.nullableIntAdapter = moshi.adapter(Int::class.javaObjectType, emptySet(), "bpm")
        this.nullableStringAdapter = moshi.adapter(String::class.java, emptySet(), "description")
        this.nullableBooleanAdapter = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "explicit")
        // The Any adapter turns whatever JSON value arrives into plain maps, lists, strings,
        // doubles, booleans or null, which is how key, playlist_ids and tags stay untyped.
        this.nullableAnyAdapter = moshi.adapter(Any::class.java, emptySet(), "key")
    }

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): SoundstripeSongAttributes {

        reader.beginObject()

        var bpm: Int? = null
        var description: String? = null
        var energy: String? = null
        var explicit: Boolean? = null
        var key: Any? = null
        var lyrics: String? = null
        var playlistIds: Any? = null
        var tags: Any? = null
        var title: String? = null

        // A repeated key overwrites the earlier value, so the last occurrence wins.
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> bpm = this.nullableIntAdapter.fromJson(reader)
                1 -> description = this.nullableStringAdapter.fromJson(reader)
                2 -> energy = this.nullableStringAdapter.fromJson(reader)
                3 -> explicit = this.nullableBooleanAdapter.fromJson(reader)
                4 -> key = this.nullableAnyAdapter.fromJson(reader)
                5 -> lyrics = this.nullableStringAdapter.fromJson(reader)
                6 -> playlistIds = this.nullableAnyAdapter.fromJson(reader)
                7 -> tags = this.nullableAnyAdapter.fromJson(reader)
                8 -> title = this.nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name: skip it together with its value
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // No presence check runs here, so a body of {} yields an instance with all nine properties
        // null.
        return SoundstripeSongAttributes(
            bpm,
            description,
            energy,
            explicit,
            key,
            lyrics,
            playlistIds,
            tags,
            title
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, attributes: SoundstripeSongAttributes?) {
        if (attributes == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every name is written even when its value is null; whether null entries actually appear
        // in the output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("bpm")
        this.nullableIntAdapter.toJson(writer, attributes.bpm)

        writer.name("description")
        this.nullableStringAdapter.toJson(writer, attributes.description)

        writer.name("energy")
        this.nullableStringAdapter.toJson(writer, attributes.energy)

        writer.name("explicit")
        this.nullableBooleanAdapter.toJson(writer, attributes.explicit)

        writer.name("key")
        this.nullableAnyAdapter.toJson(writer, attributes.key)

        writer.name("lyrics")
        this.nullableStringAdapter.toJson(writer, attributes.lyrics)

        writer.name("playlist_ids")
        this.nullableAnyAdapter.toJson(writer, attributes.playlistIds)

        writer.name("tags")
        this.nullableAnyAdapter.toJson(writer, attributes.tags)

        writer.name("title")
        this.nullableStringAdapter.toJson(writer, attributes.title)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(SoundstripeSongAttributes)"
    }
}
