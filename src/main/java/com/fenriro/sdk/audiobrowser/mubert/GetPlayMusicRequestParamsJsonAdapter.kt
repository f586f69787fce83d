/*
 * Reads and writes GetPlayMusicRequestParams JSON, where params is required and method may be left
 * out to take the data class default. fromJson records in a bitmask which defaulted fields
 * arrived. When all of them arrived it calls the normal constructor. Otherwise it calls the
 * constructor that applies defaults for the masked fields, which is looked up once by reflection
 * and then cached. toJson always writes method, even when it holds the default.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GetPlayMusicRequestParamsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GetPlayMusicRequestParams>() {
    private val options: JsonReader.Options = JsonReader.Options.of("method", "params")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "method"
    )

    private val baseParamsAdapter: JsonAdapter<BaseParams> = moshi.adapter(
        BaseParams::class.java,
        emptySet(),
        "params"
    )

    @Volatile
    private var constructorRef: Constructor<GetPlayMusicRequestParams>? = null

    override fun fromJson(reader: JsonReader): GetPlayMusicRequestParams {
        var method: String? = null
        var params: BaseParams? = null
        reader.beginObject()
        // Starts with every bit set, meaning every defaulted field is still missing. Only bit 0
        // (method) is used.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    method = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "method",
                        "method",
                        reader
                    )
                    // clear bit 0: "method" was present
                    mask0 = mask0 and 1.inv()
                }
                1 -> params = baseParamsAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "params",
                    "params",
                    reader
                )
            }
        }
        reader.endObject()
        // -2 means bit 0 was cleared, so method was read and is non-null, which makes the !! hold.
        if (mask0 == -2) {
            return GetPlayMusicRequestParams(
                method = method!!,
                params = params ?: throw Util.missingProperty("params", "params", reader)
            )
        }
        val constructor = constructorRef ?:
        GetPlayMusicRequestParams::class.java.getDeclaredConstructor(String::class.java,
            BaseParams::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
        // Example: {"params":{...}} leaves mask0 at -1, so method is passed as null with bit 0 set
        // and the constructor substitutes "GetPlayMusic". The trailing null fills the marker
        // parameter.
        return constructor.newInstance(method, params ?: throw Util.missingProperty("params", "params", reader),
            mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: GetPlayMusicRequestParams?) {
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

    override fun toString(): String = "GeneratedJsonAdapter(" + "GetPlayMusicRequestParams" + ")"
}
