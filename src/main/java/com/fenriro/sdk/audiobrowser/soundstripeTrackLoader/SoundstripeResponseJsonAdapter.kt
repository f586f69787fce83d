/*
 * Converts a full response object to and from SoundstripeResponse using Moshi's streaming API. The
 * three member adapters are looked up once from the Moshi instance in the constructor and reused
 * on every call: one for the data list, one for the included list, one for links. fromJson accepts
 * keys in any order, skips unknown ones, and then requires that all three were seen. toJson writes
 * them in the fixed order data, included, links.
 */
package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import com.squareup.moshi.internal.Util

class SoundstripeResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SoundstripeResponse>() {
    /**
     * Positions in this list drive the branches below: 0 is data, 1 is included, 2 is links.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data", "included", "links")
    /**
     * Types.newParameterizedType keeps the element type, so Moshi supplies an adapter for
     * List<SoundstripeSongItem> rather than for a raw list.
     */
    private val listOfSoundstripeSongItemAdapter: JsonAdapter<List<SoundstripeSongItem>> = moshi.adapter(
            Types.newParameterizedType(List::class.java, SoundstripeSongItem::class.java), emptySet(), "data")
    private val listOfSoundstripeItemAdapter: JsonAdapter<List<SoundstripeItem>> = moshi.adapter(
            Types.newParameterizedType(List::class.java, SoundstripeItem::class.java), emptySet(), "included")
    private val soundstripeLinksAdapter: JsonAdapter<SoundstripeLinks> = moshi.adapter(SoundstripeLinks::class.java,
            emptySet(), "links")

    override fun fromJson(reader: JsonReader): SoundstripeResponse {
        var data_: List<SoundstripeSongItem>? = null
        var included: List<SoundstripeItem>? = null
        var links: SoundstripeLinks? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null for any of the three keys fails immediately. An empty array
                    // is accepted and yields an empty list.
                    data_ = listOfSoundstripeSongItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_",
                            "data",
                            reader)
                }
                1 -> {
                    included = listOfSoundstripeItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull("included",
                            "included",
                            reader)
                }
                2 -> {
                    links = soundstripeLinksAdapter.fromJson(reader) ?: throw Util.unexpectedNull("links", "links",
                            reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Presence is checked only after the whole object is consumed. For input
        // {"data":[],"links":{...}} the loop succeeds and this line then fails on the missing
        // included.
        return SoundstripeResponse(data_ ?: throw Util.missingProperty("data_", "data", reader),
                                   included ?: throw Util.missingProperty("included", "included", reader),
                                   links ?: throw Util.missingProperty("links", "links", reader))
    }

    override fun toJson(writer: JsonWriter,
                        value: SoundstripeResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        listOfSoundstripeSongItemAdapter.toJson(writer, value.data)
        writer.name("included")
        listOfSoundstripeItemAdapter.toJson(writer, value.included)
        writer.name("links")
        soundstripeLinksAdapter.toJson(writer, value.links)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(" + "SoundstripeResponse" + ')'
}
