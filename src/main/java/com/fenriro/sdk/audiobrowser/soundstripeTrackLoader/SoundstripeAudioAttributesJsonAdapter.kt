/*
 * Converts the attributes object of a track between JSON and SoundstripeAudioAttributes using
 * Moshi's streaming reader and writer. Keys are matched by index against a fixed options table.
 * Each value is read through a delegate adapter that the Moshi instance supplies at construction,
 * and unknown keys are skipped. Every property is nullable, so a missing or null key leaves that
 * property null. The nested versions object goes to whatever adapter Moshi returns for
 * SoundstripeAudioVersions.
 */
package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SoundstripeAudioAttributesJsonAdapter(
        moshi: Moshi
) : JsonAdapter<SoundstripeAudioAttributes>() {
    /**
     * Order matters because selectName returns the position in this list. The branches 0 to 6 in
     * fromJson must follow the same order, so a new key needs a new branch with the next index.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("description",
            "duration",
            "instrumental",
            "song_id",
            "versions",
            "image",
            "name")

    /**
     * One nullable String adapter serves description, song_id, image and name. The third argument
     * is only the field name Moshi puts in error messages.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "description")
    /**
     * javaObjectType asks for the boxed Double, so a JSON null decodes to null instead of failing
     * as a primitive would.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
            moshi.adapter(Double::class.javaObjectType, emptySet(), "duration")
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "instrumental")
    private val nullableSoundstripeAudioVersionsAdapter: JsonAdapter<SoundstripeAudioVersions?> =
            moshi.adapter(SoundstripeAudioVersions::class.java, emptySet(), "versions")

    override fun fromJson(reader: JsonReader): SoundstripeAudioAttributes {
        var description: String? = null
        var duration: Double? = null
        var instrumental: Boolean? = null
        var songId: String? = null
        var versions: SoundstripeAudioVersions? = null
        var image: String? = null
        var name: String? = null
        reader.beginObject()
        // If a key appears twice, it is read twice and the later value overwrites the earlier one.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> description = nullableStringAdapter.fromJson(reader)
                1 -> duration = nullableDoubleAdapter.fromJson(reader)
                2 -> instrumental = nullableBooleanAdapter.fromJson(reader)
                3 -> songId = nullableStringAdapter.fromJson(reader)
                4 -> versions = nullableSoundstripeAudioVersionsAdapter.fromJson(reader)
                5 -> image = nullableStringAdapter.fromJson(reader)
                6 -> name = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // No key is required here, so an empty object {} yields attributes with all seven
        // properties null.
        return SoundstripeAudioAttributes(
                description = description,
                duration = duration,
                instrumental = instrumental,
                songId = songId,
                versions = versions,
                image = image,
                name = name
        )
    }

    override fun toJson(writer: JsonWriter, value: SoundstripeAudioAttributes?) {
        // A null value is rejected with IllegalArgumentException instead of being written as JSON
        // null.
        requireNotNull(value)
        // Every name is written even when its value is null. Whether a null pair reaches the
        // output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("description")
        nullableStringAdapter.toJson(writer, value.description)
        writer.name("duration")
        nullableDoubleAdapter.toJson(writer, value.duration)
        writer.name("instrumental")
        nullableBooleanAdapter.toJson(writer, value.instrumental)
        writer.name("song_id")
        nullableStringAdapter.toJson(writer, value.songId)
        writer.name("versions")
        nullableSoundstripeAudioVersionsAdapter.toJson(writer, value.versions)
        writer.name("image")
        nullableStringAdapter.toJson(writer, value.image)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.endObject()
    }

    /**
     * The result only labels the adapter for debugging; the capacity just presizes the builder.
     */
    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("SoundstripeAudioAttributes").append(')')
    }
}
