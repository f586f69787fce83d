/*
 * Reads and writes one relationship reference, an object with a string id and a string type, for
 * SoundstripeSongRelationshipDataObject. fromJson collects both keys in any order and skips any
 * others. It builds the instance only when both keys are present and non-null.
 */
package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException

class SoundstripeSongRelationshipDataObjectJsonAdapter : JsonAdapter<SoundstripeSongRelationshipDataObject> {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "type"
    )

    private val stringAdapter: JsonAdapter<String?>

    constructor(moshi: Moshi) {
        // A single string adapter is shared by both keys because both hold plain strings.
        this.stringAdapter =
            moshi.adapter(String::class.java, emptySet(), "id")
    }

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): SoundstripeSongRelationshipDataObject {

        reader.beginObject()

        var id: String? = null
        var type: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // A JSON null for either key fails immediately with a message naming that key,
                // before any later keys are read.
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
                -1 -> {
                    // Unknown name: skip it together with its value
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Missing keys are reported after endObject, id first, so {"type":"x"} fails on id while
        // {"id":"1"} fails on type.
        if (id == null) throw Util.missingProperty("id", "id", reader)
        if (type == null) throw Util.missingProperty("type", "type", reader)

        return SoundstripeSongRelationshipDataObject(id, type)
    }

    @Throws(IOException::class)
    override fun toJson(
        writer: JsonWriter,
        dataObject: SoundstripeSongRelationshipDataObject?
    ) {
        if (dataObject == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // The object is always written with id before type, whatever order the keys had when read.
        writer.beginObject()
        writer.name("id")
        this.stringAdapter.toJson(writer, dataObject.id)
        writer.name("type")
        this.stringAdapter.toJson(writer, dataObject.type)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(SoundstripeSongRelationshipDataObject)"
    }
}
