/*
 * Converts Data to and from a JSON object holding one key, categories. The list is decoded by a
 * collection adapter the Moshi instance builds for List<Category>, which hands each element to the
 * adapter Moshi provides for Category. A failure inside any category therefore surfaces from this
 * call. Other keys are skipped.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class DataJsonAdapter(moshi: Moshi) : JsonAdapter<Data>() {
    private val options: JsonReader.Options = JsonReader.Options.of("categories")

    private val listOfCategoryAdapter: JsonAdapter<List<Category>> =
        moshi.adapter(Types.newParameterizedType(MutableList::class.java, Category::class.java),
            emptySet(), "categories"
        )

    override fun fromJson(reader: JsonReader): Data {
        var categories: List<Category>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // A null categories value throws; an empty array gives an empty list and passes.
                0 -> categories = this.listOfCategoryAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("categories", "categories",
                    reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An object without categories, such as {}, throws here after endObject.
        return Data(
            categories = categories
                ?: throw Util.missingProperty("categories", "categories", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: Data?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("categories")
        this.listOfCategoryAdapter.toJson(writer, value.categories)
        writer.endObject()
    }

    /**
     * Capacity 26: 21 for the prefix, 4 for Data, 1 for ')'.
     */
    override fun toString(): String =
        buildString(26) {
            append("GeneratedJsonAdapter(").append("Data").append(')')
        }
}
