/*
 * Parses and writes TrackTask objects, mapping four snake_case JSON keys to properties. fromJson
 * collects each recognised member into a nullable local, then builds the task after endObject. One
 * String adapter serves the three text members, and a primitive Int adapter serves the status
 * code. Every member is required, so no defaults constructor is needed.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TrackTaskJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TrackTask>() {
    /**
     * Order matters: selectName returns these indices, which the branches of fromJson match as 0
     * to 3.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("task_id", "task_status_code", "task_status_text",
        "download_link")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "taskId")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
        "statusCode")

    /**
     * 31 is the exact length of "GeneratedJsonAdapter(TrackTask)": 21 + 9 + 1.
     */
    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("TrackTask").append(')')
    }

    override fun fromJson(reader: JsonReader): TrackTask {
        var taskId: String? = null
        var statusCode: Int? = null
        var statusName: String? = null
        var url: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A present but null value fails here with unexpectedNull, naming both the
                // property and the JSON key.
                0 -> taskId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("taskId", "task_id", reader)
                1 -> statusCode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("statusCode",
                    "task_status_code", reader)
                2 -> statusName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("statusName",
                    "task_status_text", reader)
                3 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "download_link",
                    reader)
                // Unknown property: skip its name and value
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absence is only known after the whole object is read, so missing keys are reported here
        // with missingProperty. The first missing one in property order is reported, and a
        // repeated key keeps its last value.
        return TrackTask(
            taskId = taskId ?: throw Util.missingProperty("taskId", "task_id", reader),
            statusCode = statusCode ?: throw Util.missingProperty("statusCode", "task_status_code", reader),
            statusName = statusName ?: throw Util.missingProperty("statusName", "task_status_text", reader),
            url = url ?: throw Util.missingProperty("url", "download_link", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: TrackTask?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("task_id")
        stringAdapter.toJson(writer, value.taskId)
        writer.name("task_status_code")
        intAdapter.toJson(writer, value.statusCode)
        writer.name("task_status_text")
        stringAdapter.toJson(writer, value.statusName)
        writer.name("download_link")
        stringAdapter.toJson(writer, value.url)
        writer.endObject()
    }
}
