/*
 * Reads and writes RequestTrackParams as a flat JSON object of seven string fields, with the token
 * under "pat" and the track count under "tracks_count". One shared String adapter handles every
 * field, and the options table fixes the index each key maps to, so the when branches in fromJson
 * must match the order of options. Every field is required: reading fails if any key is missing or
 * holds JSON null, and unknown keys are skipped.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/** Generated Json Adapter using Moshi. */
@Suppress(
        "unused",
        "SpellCheckingInspection",
        "UNCHECKED_CAST",
        "DEPRECATION",
        "RedundantVisibilityModifier",
        "RemoveRedundantBackticks"
)
internal class RequestTrackParamsJsonAdapter(moshi: Moshi) : JsonAdapter<RequestTrackParams>() {
    public override fun fromJson(reader: JsonReader): RequestTrackParams {
        var mubertPAT: String? = null
        var playlist: String? = null
        var duration: String? = null
        var format: String? = null
        var intencity: String? = null
        var bitrate: String? = null
        var tracksCount: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // The index follows the order of options: for example, the key "format" yields 3 and
            // "tracks_count" yields 6, so adding a key means updating both lists together.
            when (reader.selectName(options)) {
                0 -> mubertPAT = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mubertPAT", "pat",
                        reader)
                1 -> playlist = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("playlist", "playlist",
                        reader)
                2 -> duration = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration", "duration",
                        reader)
                3 -> format = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("format", "format",
                        reader)
                4 -> intencity = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("intencity", "intencity",
                        reader)
                5 -> bitrate = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bitrate", "bitrate",
                        reader)
                6 -> tracksCount = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tracksCount",
                        "tracks_count", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All seven values must be set by now; the first one still null throws a missing-property
        // error naming both the Kotlin property and its JSON key, for example tracksCount and
        // tracks_count.
        return RequestTrackParams(
                mubertPAT = mubertPAT ?: throw Util.missingProperty("mubertPAT", "pat", reader),
                playlist = playlist ?: throw Util.missingProperty("playlist", "playlist", reader),
                duration = duration ?: throw Util.missingProperty("duration", "duration", reader),
                format = format ?: throw Util.missingProperty("format", "format", reader),
                intencity = intencity ?: throw Util.missingProperty("intencity", "intencity", reader),
                bitrate = bitrate ?: throw Util.missingProperty("bitrate", "bitrate", reader),
                tracksCount = tracksCount ?: throw Util.missingProperty("tracksCount", "tracks_count", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value: RequestTrackParams?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Keys are written in a fixed order and none is left out, because every property is a
        // non-null String.
        writer.name("pat")
        stringAdapter.toJson(writer, value.mubertPAT)
        writer.name("playlist")
        stringAdapter.toJson(writer, value.playlist)
        writer.name("duration")
        stringAdapter.toJson(writer, value.duration)
        writer.name("format")
        stringAdapter.toJson(writer, value.format)
        writer.name("intencity")
        stringAdapter.toJson(writer, value.intencity)
        writer.name("bitrate")
        stringAdapter.toJson(writer, value.bitrate)
        writer.name("tracks_count")
        stringAdapter.toJson(writer, value.tracksCount)
        writer.endObject()
    }

    public override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("RequestTrackParams").append(')')
    }

    private val options: JsonReader.Options = JsonReader.Options.of("pat", "playlist", "duration", "format", "intencity",
            "bitrate", "tracks_count")

    /**
     * The last argument only names the property in error messages; this same adapter is reused for
     * every field.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "mubertPAT")
}
