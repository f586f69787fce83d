/*
 * Converts RequestTrackRequestParams to and from a JSON object with a "method" string and a nested
 * "params" object; the nested object is handled by a Moshi adapter for RequestTrackParams. Because
 * method has a default, fromJson records in a bit mask whether it was read. It then picks either
 * the normal constructor or the synthetic defaults constructor, which it looks up by reflection
 * once and caches.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/** Generated Json Adapter using Moshi. */
@Suppress(
        "unused",
        "SpellCheckingInspection",
        "UNCHECKED_CAST",
        "DEPRECATION",
        "RedundantVisibilityModifier",
        "RemoveRedundantBackticks"
)
internal class RequestTrackRequestParamsJsonAdapter(moshi: Moshi) : JsonAdapter<RequestTrackRequestParams>() {
    public override fun fromJson(reader: JsonReader): RequestTrackRequestParams {
        var method: String? = null
        var params: RequestTrackParams? = null
        // Bit 0 is cleared once "method" has been read.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    method = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("method", "method",
                            reader)
                    mask = mask and 1.inv()
                }
                1 -> params = requestTrackParamsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("params",
                        "params", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only when method was read does mask equal 1.inv(), which is -2, so the plain constructor
        // runs; if method was absent, mask stays -1 and the default must be applied.
        if (mask == 1.inv()) {
            return RequestTrackRequestParams(
                    method = method as String,
                    params = params ?: throw Util.missingProperty("params", "params", reader)
            )
        }
        // "method" is absent, so let the synthetic constructor apply its default value.
        val localConstructor: Constructor<RequestTrackRequestParams> = this.constructorRef
                ?: RequestTrackRequestParams::class.java.getDeclaredConstructor(String::class.java,
                        RequestTrackParams::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(
                method,
                params ?: throw Util.missingProperty("params", "params", reader),
                mask,
                null
        )
    }

    public override fun toJson(writer: JsonWriter, value: RequestTrackRequestParams?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // method is always written, even when it holds the default value.
        writer.name("method")
        stringAdapter.toJson(writer, value.method)
        writer.name("params")
        requestTrackParamsAdapter.toJson(writer, value.params)
        writer.endObject()
    }

    public override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("RequestTrackRequestParams").append(')')
    }

    @Volatile
    private var constructorRef: Constructor<RequestTrackRequestParams>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("method", "params")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "method")

    private val requestTrackParamsAdapter: JsonAdapter<RequestTrackParams> =
            moshi.adapter(RequestTrackParams::class.java, emptySet(), "params")
}
