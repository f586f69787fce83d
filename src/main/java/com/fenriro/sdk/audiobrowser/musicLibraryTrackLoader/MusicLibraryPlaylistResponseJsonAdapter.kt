/*
 * Reads and writes MusicLibraryPlaylistResponse as a JSON object. Each key is collected into a
 * nullable local as it is met, in any order, and the required ones are checked only after
 * endObject. The id and title go through a non-null String adapter, and image_url goes through a
 * nullable one.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class MusicLibraryPlaylistResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MusicLibraryPlaylistResponse>() {

    /**
     * Option indexes drive the when branches: 0 is playlist_id, 1 is title, 2 is image_url.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("playlist_id", "title", "image_url")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * Same String type as stringAdapter, but a JSON null here yields null instead of an error.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "imageUrl")

    override fun fromJson(reader: JsonReader): MusicLibraryPlaylistResponse {
        var id: String? = null
        var title: String? = null
        var imageUrl: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null id throws unexpectedNull, reporting both the Kotlin name "id"
                // and the JSON name "playlist_id".
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "id",
                    "playlist_id",
                    reader
                )
                1 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "title",
                    "title",
                    reader
                )
                // image_url may be null or absent; both leave imageUrl null.
                2 -> imageUrl = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For {"title":"Jazz","playlist_id":"7"} the loop sets title, then id, and the result has
        // imageUrl null; dropping "title" makes this step throw missingProperty.
        return MusicLibraryPlaylistResponse(
            id = id ?: throw Util.missingProperty("id", "playlist_id", reader),
            title = title ?: throw Util.missingProperty("title", "title", reader),
            imageUrl = imageUrl
        )
    }

    /**
     * Writes all three keys, including "image_url" when it is null, using the JSON names rather
     * than the Kotlin property names.
     */
    override fun toJson(writer: JsonWriter, value: MusicLibraryPlaylistResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("playlist_id")
        stringAdapter.toJson(writer, value.id)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("image_url")
        nullableStringAdapter.toJson(writer, value.imageUrl)
        writer.endObject()
    }

    override fun toString(): String =
        "GeneratedJsonAdapter(" + "MusicLibraryPlaylistResponse" + ")"
}
