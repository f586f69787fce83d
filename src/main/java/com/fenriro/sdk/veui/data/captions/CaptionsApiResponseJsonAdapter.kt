/*
 * Reads and writes a CaptionsApiResponse as a JSON object with a string under "text" and a list of
 * Segment under "segments", handing each value to an adapter taken from the supplied Moshi.
 * fromJson collects both fields in any order, skips unknown names, and builds the response only
 * after the object is closed. toJson always writes text first, then segments.
 */
package com.fenriro.sdk.veui.data.captions

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class CaptionsApiResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CaptionsApiResponse>() {
  /**
   * The index order matters: selectName returns 0 for "text" and 1 for "segments", which matches
   * the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("text", "segments")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "text")

  private val listOfSegmentAdapter: JsonAdapter<List<Segment>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Segment::class.java), emptySet(),
      "segments")

  public override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("CaptionsApiResponse").append(')') }

  public override fun fromJson(reader: JsonReader): CaptionsApiResponse {
    var text: String? = null
    var segments: List<Segment>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> text = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text",
            reader)
        1 -> segments = this.listOfSegmentAdapter.fromJson(reader) ?: throw Util.unexpectedNull("segments",
            "segments", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If either field is absent, this throws after endObject, so a payload that has only "text"
    // fails here.
    return CaptionsApiResponse(
        text = text ?: throw Util.missingProperty("text", "text", reader),
        segments = segments ?: throw Util.missingProperty("segments", "segments", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value: CaptionsApiResponse?): Unit {
    // Null is rejected, so callers that must write null need the nullSafe wrapper.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("text")
    this.stringAdapter.toJson(writer, value.text)
    writer.name("segments")
    this.listOfSegmentAdapter.toJson(writer, value.segments)
    writer.endObject()
  }
}
