/*
 * Converts RequestTrackData to and from a JSON object whose only known key is "tasks". Each list
 * is handed to a Moshi adapter for List<TrackTask>, which is built once when this adapter is
 * constructed. Reading walks the object key by key and keeps the list it finds, and writing always
 * emits that one key.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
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
internal class RequestTrackDataJsonAdapter(moshi: Moshi) : JsonAdapter<RequestTrackData>() {
    public override fun fromJson(reader: JsonReader): RequestTrackData {
        var tasks: List<TrackTask>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index of the matching entry in options, or -1 for any other
            // key; an explicit JSON null for tasks throws instead of being stored.
            when (reader.selectName(options)) {
                0 -> tasks = listOfTrackTaskAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tasks", "tasks",
                        reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If tasks never appeared, the read fails with a missing-property error; if the key
        // repeats, the last value read wins.
        return RequestTrackData(
                tasks = tasks ?: throw Util.missingProperty("tasks", "tasks", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value: RequestTrackData?) {
        if (value == null) {
            // Null is rejected here, so callers must wrap this adapter with nullSafe to write a
            // null value.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tasks")
        listOfTrackTaskAdapter.toJson(writer, value.tasks)
        writer.endObject()
    }

    public override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("RequestTrackData").append(')')
    }

    private val options: JsonReader.Options = JsonReader.Options.of("tasks")

    private val listOfTrackTaskAdapter: JsonAdapter<List<TrackTask>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, TrackTask::class.java), emptySet(), "tasks")
}
