/*
 * Reads and writes GetPlayMusicResponse JSON, in which both data and error are optional. fromJson
 * leaves a field null when its key is absent or holds JSON null. Any object, even an empty one,
 * therefore decodes without a missing-property error. Unknown keys are skipped.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class GetPlayMusicResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GetPlayMusicResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data", "error")

    private val nullableDataAdapter: JsonAdapter<Data?> = moshi.adapter(
        Data::class.java,
        emptySet(),
        "data"
    )

    private val nullableErrorAdapter: JsonAdapter<Error?> = moshi.adapter(
        Error::class.java,
        emptySet(),
        "error"
    )

    override fun fromJson(reader: JsonReader): GetPlayMusicResponse {
        var data: Data? = null
        var error: Error? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // Unlike the required-field adapters, there is no null check here: a JSON null
                // simply stays null, and a repeated key keeps its last value.
                0 -> data = nullableDataAdapter.fromJson(reader)
                1 -> error = nullableErrorAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return GetPlayMusicResponse(
            data = data,
            error = error
        )
    }

    override fun toJson(writer: JsonWriter, value: GetPlayMusicResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Both names are always written, and null fields are handed to the nullable adapters as
        // they are.
        writer.beginObject()
        writer.name("data")
        nullableDataAdapter.toJson(writer, value.data)
        writer.name("error")
        nullableErrorAdapter.toJson(writer, value.error)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(" + "GetPlayMusicResponse" + ")"
}
