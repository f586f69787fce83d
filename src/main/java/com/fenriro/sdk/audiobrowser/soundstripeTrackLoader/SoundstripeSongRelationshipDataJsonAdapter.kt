/*
 * Maps the relationship wrapper {"data": [...]} to and from SoundstripeSongRelationshipData. Each
 * list element goes to the adapter Moshi supplies for SoundstripeSongRelationshipDataObject. The
 * data key is required, and unknown keys are skipped.
 */
package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.io.IOException

class SoundstripeSongRelationshipDataJsonAdapter : JsonAdapter<SoundstripeSongRelationshipData> {

    private val options: JsonReader.Options = JsonReader.Options.of("data")

    private val listOfSoundstripeSongRelationshipDataObjectAdapter: JsonAdapter<List<SoundstripeSongRelationshipDataObject>>

    constructor(moshi: Moshi) {
        // Types.newParameterizedType builds List<SoundstripeSongRelationshipDataObject> at
        // runtime, because a Class literal cannot carry the element type. Moshi then returns a
        // collection adapter that reads a JSON array one element at a time.
        this.listOfSoundstripeSongRelationshipDataObjectAdapter = moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                SoundstripeSongRelationshipDataObject::class.java
            ), emptySet(), "data"
        )
    }

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): SoundstripeSongRelationshipData {
        reader.beginObject()

        var data: List<SoundstripeSongRelationshipDataObject>? = null

        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // An empty array is accepted and gives an empty list; only a JSON null here
                // throws.
                0 -> data =
                    this.listOfSoundstripeSongRelationshipDataObjectAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("data_", "data", reader)
                -1 -> {
                    // Unknown name: skip it together with its value
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A missing data key is detected only after endObject. The error message names the
        // property as data_ and the JSON key as data.
        return SoundstripeSongRelationshipData(
            data ?: throw Util.missingProperty("data_", "data", reader)
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: SoundstripeSongRelationshipData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        // The same collection adapter writes the list back out as a JSON array.
        this.listOfSoundstripeSongRelationshipDataObjectAdapter.toJson(
            writer,
            value.data
        )
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(SoundstripeSongRelationshipData)"
    }
}
