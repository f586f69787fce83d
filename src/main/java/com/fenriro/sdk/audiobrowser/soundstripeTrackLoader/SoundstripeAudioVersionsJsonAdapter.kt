/*
 * Reads and writes SoundstripeAudioVersions, requiring mp3 to be present and non-null while wav
 * stays optional. The loop records each known key and skips the rest. The constructor call after
 * endObject turns an absent mp3 into an error.
 */
package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SoundstripeAudioVersionsJsonAdapter(
        moshi: Moshi
) : JsonAdapter<SoundstripeAudioVersions>() {
    private val options: JsonReader.Options = JsonReader.Options.of("mp3", "wav")

    /**
     * This is the adapter for the required mp3 field. fromJson still checks its result for null.
     */
    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "mp3")
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "wav")

    override fun fromJson(reader: JsonReader): SoundstripeAudioVersions {
        var mp3: String? = null
        var wav: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // {"mp3": null} fails right here with unexpectedNull. An absent mp3 is only caught
                // after the loop, by missingProperty. Both errors carry the reader's JSON path.
                0 -> mp3 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mp3",
                        "mp3", reader)
                1 -> wav = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"wav":"x"} passes the loop but throws here, because mp3 is still null.
        return SoundstripeAudioVersions(
                mp3 = mp3 ?: throw Util.missingProperty("mp3", "mp3", reader),
                wav = wav
        )
    }

    override fun toJson(writer: JsonWriter, value: SoundstripeAudioVersions?) {
        // A null value is rejected rather than written as JSON null.
        requireNotNull(value)
        writer.beginObject()
        writer.name("mp3")
        stringAdapter.toJson(writer, value.mp3)
        writer.name("wav")
        nullableStringAdapter.toJson(writer, value.wav)
        writer.endObject()
    }

    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("SoundstripeAudioVersions").append(')')
    }
}
