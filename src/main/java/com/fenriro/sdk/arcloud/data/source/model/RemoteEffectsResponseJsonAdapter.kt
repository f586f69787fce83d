/*
 * Parses and writes RemoteEffectsResponse as a JSON object with one effects key. fromJson scans
 * the object and hands the effects value to a list adapter, which decodes each element through
 * Moshi's adapter for RemoteEffect. It skips every other key. After endObject it fails if effects
 * never appeared.
 */
package com.fenriro.sdk.arcloud.data.source.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RemoteEffectsResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RemoteEffectsResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("effects")

    /**
     * Requesting a parameterised List<RemoteEffect> type makes Moshi combine its list adapter with
     * the element adapter.
     */
    private val listOfRemoteEffectAdapter: JsonAdapter<List<RemoteEffect>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, RemoteEffect::class.java),
            setOf(), "effects")

    override fun fromJson(reader: JsonReader): RemoteEffectsResponse {
        var effects: List<RemoteEffect>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // An explicit null list throws here, while an empty array yields an empty list and
                // is accepted.
                0 -> effects = this.listOfRemoteEffectAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("effects", "effects", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RemoteEffectsResponse(
                effects = effects ?: throw Util.missingProperty("effects", "effects", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: RemoteEffectsResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("effects")
        this.listOfRemoteEffectAdapter.toJson(writer, value.effects)
        writer.endObject()
    }

    /**
     * 43 is the length of GeneratedJsonAdapter(RemoteEffectsResponse).
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("RemoteEffectsResponse").append(')') }
}
