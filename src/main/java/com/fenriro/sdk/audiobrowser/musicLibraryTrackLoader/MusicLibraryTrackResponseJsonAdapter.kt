/*
 * Reads and writes MusicLibraryTrackResponse with Moshi's streaming JsonReader and JsonWriter.
 * fromJson walks the object once, matches each key against the options table by index, and stores
 * values in nullable locals. Only after endObject does it check that all seven required fields
 * were seen. toJson writes the same ten keys in the same order. The three field adapters are
 * fetched from the Moshi instance when the adapter is built and are reused on every call.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/** Generated from MusicLibraryTrackResponse **/

class MusicLibraryTrackResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<MusicLibraryTrackResponse>() {
    /**
     * selectName returns the position of a key in this list, so the when branches 0 to 9 depend on
     * this exact order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "external_id",
        "title",
        "subtitle",
        "artist",
        "album",
        "duration",
        "url",
        "genre",
        "mood",
        "image_url"
    )

    /**
     * This single adapter serves all six required string fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "trackId"
    )

    /**
     * The primitive long type is used, so a non-numeric duration fails inside this adapter.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.javaPrimitiveType!!,
        emptySet(),
        "duration"
    )

    /**
     * This one nullable adapter serves genre, mood and imageUrl.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "genre"
    )

    /**
     * Values are collected first and validated afterwards, so the key order in the JSON does not
     * matter. If a key appears twice, the last value wins.
     */
    override fun fromJson(reader: JsonReader): MusicLibraryTrackResponse {
        var trackId: String? = null
        var title: String? = null
        var subtitle: String? = null
        var artist: String? = null
        var album: String? = null
        var duration: Long? = null
        var url: String? = null
        var genre: String? = null
        var mood: String? = null
        var imageUrl: String? = null

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a required field throws immediately through
                // unexpectedNull, naming both the property and the JSON key.
                0 -> trackId = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("trackId", "external_id", reader)
                1 -> title = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("title", "title", reader)
                2 -> subtitle = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("subtitle", "subtitle", reader)
                3 -> artist = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("artist", "artist", reader)
                4 -> album = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("album", "album", reader)
                5 -> duration = longAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("duration", "duration", reader)
                6 -> url = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("url", "url", reader)
                // A null is accepted here and simply stored.
                7 -> genre = nullableStringAdapter.fromJson(reader)
                8 -> mood = nullableStringAdapter.fromJson(reader)
                9 -> imageUrl = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are skipped along with their whole value, so extra server
                    // fields do not break parsing.
                    reader.skipValue()
                }
            }
        }

        // endObject must come before validation, so a reader positioned after the object is left
        // consistent.
        reader.endObject()
        // A required field that never appeared throws through missingProperty. Absent optional
        // fields stay null.
        return MusicLibraryTrackResponse(
            trackId = trackId ?: throw Util.missingProperty("trackId", "external_id", reader),
            title = title ?: throw Util.missingProperty("title", "title", reader),
            subtitle = subtitle ?: throw Util.missingProperty("subtitle", "subtitle", reader),
            artist = artist ?: throw Util.missingProperty("artist", "artist", reader),
            album = album ?: throw Util.missingProperty("album", "album", reader),
            duration = duration ?: throw Util.missingProperty("duration", "duration", reader),
            url = url ?: throw Util.missingProperty("url", "url", reader),
            genre = genre,
            mood = mood,
            imageUrl = imageUrl
        )
    }

    override fun toJson(writer: JsonWriter, value: MusicLibraryTrackResponse?) {
        // A null top-level value throws here.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Null optional fields are still passed to nullableStringAdapter rather than being
        // skipped.
        writer.beginObject()
        writer.name("external_id")
        stringAdapter.toJson(writer, value.trackId)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("subtitle")
        stringAdapter.toJson(writer, value.subtitle)
        writer.name("artist")
        stringAdapter.toJson(writer, value.artist)
        writer.name("album")
        stringAdapter.toJson(writer, value.album)
        writer.name("duration")
        longAdapter.toJson(writer, value.duration)
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.name("genre")
        nullableStringAdapter.toJson(writer, value.genre)
        writer.name("mood")
        nullableStringAdapter.toJson(writer, value.mood)
        writer.name("image_url")
        nullableStringAdapter.toJson(writer, value.imageUrl)
        writer.endObject()
    }

    /**
     * The capacity 47 equals 21 characters of "GeneratedJsonAdapter(", 25 of the class name and 1
     * for ")".
     */
    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("MusicLibraryTrackResponse").append(')')
    }
}
