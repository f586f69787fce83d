/*
 * Converts a single song entry between JSON and SoundstripeSongItem with Moshi. The constructor
 * resolves adapters for strings and for the nested attributes and relationships types. fromJson
 * hands each nested object to those adapters, so their own rules apply inside it. All four keys
 * are mandatory: a JSON null for one fails as soon as it is read, while a missing key fails only
 * after the whole object has been consumed. toJson writes the four names in a fixed order.
 */
package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException

class SoundstripeSongItemJsonAdapter : JsonAdapter<SoundstripeSongItem> {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "type",
        "attributes",
        "relationships"
    )

    private val stringAdapter: JsonAdapter<String?>
    private val soundstripeSongAttributesAdapter: JsonAdapter<SoundstripeSongAttributes?>
    private val soundstripeSongRelationshipsAdapter: JsonAdapter<SoundstripeSongRelationships?>

    constructor(moshi: Moshi) {
        // One string adapter serves both id and type; the "id" argument only labels the lookup.
        this.stringAdapter = moshi.adapter(String::class.java, emptySet(), "id")
        this.soundstripeSongAttributesAdapter =
            moshi.adapter(SoundstripeSongAttributes::class.java, emptySet(), "attributes")
        this.soundstripeSongRelationshipsAdapter =
            moshi.adapter(SoundstripeSongRelationships::class.java, emptySet(), "relationships")
    }

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): SoundstripeSongItem {

        reader.beginObject()

        var id: String? = null
        var type: String? = null
        var attributes: SoundstripeSongAttributes? = null
        var relationships: SoundstripeSongRelationships? = null

        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // An explicit null is rejected at once through Util.unexpectedNull, which Moshi
                // reports as a JsonDataException naming the key and the reader's path.
                0 -> id = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "id",
                    "id",
                    reader
                )
                1 -> type = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "type",
                    "type",
                    reader
                )
                2 -> attributes =
                    this.soundstripeSongAttributesAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "attributes",
                        "attributes",
                        reader
                    )
                3 -> relationships =
                    this.soundstripeSongRelationshipsAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "relationships",
                        "relationships",
                        reader
                    )
                -1 -> {
                    // Unknown name: skip it together with its value
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // These checks run after endObject, so the reader has already left the object. They run in
        // order, so an object missing both id and type reports only id.
        if (id == null) throw Util.missingProperty("id", "id", reader)
        if (type == null) throw Util.missingProperty("type", "type", reader)
        if (attributes == null) throw Util.missingProperty("attributes", "attributes", reader)
        if (relationships == null) throw Util.missingProperty(
            "relationships",
            "relationships",
            reader
        )

        return SoundstripeSongItem(id, type, attributes, relationships)
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, attributes: SoundstripeSongItem?) {
        if (attributes == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        this.stringAdapter.toJson(writer, attributes.id)
        writer.name("type")
        this.stringAdapter.toJson(writer, attributes.type)
        writer.name("attributes")
        // Nested values go through the adapters resolved in the constructor, so their output
        // format depends on whichever adapters Moshi returned for those types.
        this.soundstripeSongAttributesAdapter.toJson(writer, attributes.attributes)
        writer.name("relationships")
        this.soundstripeSongRelationshipsAdapter.toJson(writer, attributes.relationships)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(SoundstripeSongItem)"
    }
}
