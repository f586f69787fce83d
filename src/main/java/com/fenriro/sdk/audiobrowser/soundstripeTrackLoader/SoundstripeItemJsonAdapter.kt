/*
 * Converts SoundstripeItem to and from JSON, requiring all three keys to be present and non-null.
 * Attributes are delegated to the SoundstripeAudioAttributes adapter that Moshi resolves, so the
 * nested object is parsed by that adapter. Unknown keys are skipped. A JSON null fails as soon as
 * its key is read, while a missing key is detected only after the whole object has been consumed.
 */
package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SoundstripeItemJsonAdapter(
        moshi: Moshi
) : JsonAdapter<SoundstripeItem>() {
    /**
     * selectName returns the position of a key in this list, and fromJson branches on that index.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "type", "attributes")

    /**
     * Shared by id and type; the field name passed to Moshi only appears in error messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "id")
    private val soundstripeAudioAttributesAdapter: JsonAdapter<SoundstripeAudioAttributes> =
            moshi.adapter(SoundstripeAudioAttributes::class.java, emptySet(), "attributes")

    override fun fromJson(reader: JsonReader): SoundstripeItem {
        var id: String? = null
        var type: String? = null
        var attributes: SoundstripeAudioAttributes? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "id", reader)

                1 -> type = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("type", "type", reader)

                // An empty attributes object {} is accepted and gives attributes with every field
                // null; only a JSON null fails here.
                2 -> attributes = soundstripeAudioAttributesAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "attributes", "attributes", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"id":"1","type":"t"} reads without error but throws here because attributes is
        // missing.
        return SoundstripeItem(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                type = type ?: throw Util.missingProperty("type", "type", reader),
                attributes = attributes ?: throw Util.missingProperty("attributes", "attributes", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: SoundstripeItem?) {
        // A null value is rejected instead of being written as JSON null.
        requireNotNull(value)
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("attributes")
        soundstripeAudioAttributesAdapter.toJson(writer, value.attributes)
        writer.endObject()
    }

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("SoundstripeItem").append(')')
    }
}
