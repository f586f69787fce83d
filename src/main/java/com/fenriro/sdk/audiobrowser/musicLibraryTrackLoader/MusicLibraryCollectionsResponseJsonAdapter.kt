/*
 * Reads and writes MusicLibraryCollectionsResponse as a JSON object with one required
 * "collections" key. It does this by delegating the array to Moshi's adapter for
 * List<MusicLibraryPlaylistResponse>.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class MusicLibraryCollectionsResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MusicLibraryCollectionsResponse>() {

    /**
     * selectName matches keys against this list and returns their index, so "collections" maps to
     * 0 and any other key to -1.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("collections")

    /**
     * The element adapter for MusicLibraryPlaylistResponse is resolved through Moshi, so each
     * array entry is parsed by that type's adapter.
     */
    private val listOfMusicLibraryPlaylistResponseAdapter: JsonAdapter<List<MusicLibraryPlaylistResponse>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                MusicLibraryPlaylistResponse::class.java
            ),
            emptySet(),
            "collections"
        )

    override fun fromJson(reader: JsonReader): MusicLibraryCollectionsResponse {
        var collections: List<MusicLibraryPlaylistResponse>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for "collections" fails at once instead of leaving the
                // field unset.
                0 -> collections = listOfMusicLibraryPlaylistResponseAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "collections",
                        "collections",
                        reader
                    )
                -1 -> {
                    // Unknown keys and their values are skipped, so extra server fields do not
                    // break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If the object ended without a "collections" key, missingProperty throws, so {} fails
        // while {"collections":[]} gives an empty list.
        return MusicLibraryCollectionsResponse(
            collections = collections
                ?: throw Util.missingProperty("collections", "collections", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: MusicLibraryCollectionsResponse?) {
        // Writing requires a non-null value; nullSafe() wraps the adapter to emit JSON null
        // instead.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("collections")
        listOfMusicLibraryPlaylistResponseAdapter.toJson(writer, value.collections)
        writer.endObject()
    }

    override fun toString(): String =
        "GeneratedJsonAdapter(" + "MusicLibraryCollectionsResponse" + ")"
}
