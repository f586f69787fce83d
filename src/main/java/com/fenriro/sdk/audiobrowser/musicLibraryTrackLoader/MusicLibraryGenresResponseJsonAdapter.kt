/*
 * Converts MusicLibraryGenresResponse to and from a JSON object keyed "genres". It hands the array
 * itself to the Moshi adapter for List<MusicLibraryPlaylistResponse>.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class MusicLibraryGenresResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MusicLibraryGenresResponse>() {

    /**
     * Index 0 of this option list is "genres"; selectName returns -1 for every other key.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("genres")

    /**
     * Each genre entry uses the playlist model, so it needs the same "playlist_id" and "title"
     * fields as a collection.
     */
    private val listOfMusicLibraryPlaylistResponseAdapter: JsonAdapter<List<MusicLibraryPlaylistResponse>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                MusicLibraryPlaylistResponse::class.java
            ),
            emptySet(),
            "genres"
        )

    override fun fromJson(reader: JsonReader): MusicLibraryGenresResponse {
        var genres: List<MusicLibraryPlaylistResponse>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // "genres": null is rejected with unexpectedNull rather than treated as missing.
                0 -> genres = listOfMusicLibraryPlaylistResponseAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "genres",
                        "genres",
                        reader
                    )
                -1 -> {
                    // Keys other than "genres" are skipped together with their values, however
                    // deeply nested.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A body such as {"other":1} reaches here with genres still null, so missingProperty
        // throws.
        return MusicLibraryGenresResponse(
            genres = genres
                ?: throw Util.missingProperty("genres", "genres", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: MusicLibraryGenresResponse?) {
        // Only non-null values are written; wrap the adapter in nullSafe() to allow null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("genres")
        listOfMusicLibraryPlaylistResponseAdapter.toJson(writer, value.genres)
        writer.endObject()
    }

    override fun toString(): String =
        "GeneratedJsonAdapter(" + "MusicLibraryGenresResponse" + ")"
}
