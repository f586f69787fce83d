/*
 * Reads and writes TrackStatusRequestParams, where "params" is required and "method" may be
 * omitted to take its declared default. fromJson records in a bit mask whether method was seen.
 * When it was, fromJson calls the normal constructor; otherwise it calls the defaults-taking
 * constructor, found by reflection and cached in constructorRef. toJson always writes both names.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class TrackStatusRequestParamsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TrackStatusRequestParams>() {
    @Volatile
    private var constructorRef: Constructor<TrackStatusRequestParams>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("method", "params")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "method"
    )

    private val baseParamsAdapter: JsonAdapter<BaseParams> = moshi.adapter(BaseParams::class.java,
        emptySet(), "params")

    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("TrackStatusRequestParams").append(')')
    }

    override fun fromJson(reader: JsonReader): TrackStatusRequestParams {
        // Bit 0 stays set while "method" is absent and its default value must be used
        var mask = -1
        var method: String? = null
        var params: BaseParams? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for method is rejected at once, unlike an absent key, which
                    // falls back to the default.
                    method = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("method", "method", reader)
                    mask = mask and 1.inv()
                }
                1 -> params = baseParamsAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("params", "params", reader)
                // Unknown property: skip its name and value
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Starting from -1 (all bits set), reading "method" clears bit 0 and leaves -2, so this
        // branch means method was supplied and the plain constructor suffices.
        if (mask == -2) {
            return TrackStatusRequestParams(
                method = method as String,
                params = params ?: throw Util.missingProperty("params", "params", reader)
            )
        }
        // Use the synthetic defaults constructor so the declared default of "method" applies
        val localConstructor: Constructor<TrackStatusRequestParams> = this.constructorRef
            ?: TrackStatusRequestParams::class.java.getDeclaredConstructor(
                String::class.java,
                BaseParams::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Mask -1 tells the constructor to substitute REQUEST_TRACK_STATUS for method, whose local
        // value is still null; the trailing null fills the marker parameter.
        return localConstructor.newInstance(
            method,
            params ?: throw Util.missingProperty("params", "params", reader),
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: TrackStatusRequestParams?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("method")
        stringAdapter.toJson(writer, value.method)
        writer.name("params")
        baseParamsAdapter.toJson(writer, value.params)
        writer.endObject()
    }
}
