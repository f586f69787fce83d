/*
 * Converts Category to and from a JSON object with keys category_id, name, playlist and groups.
 * fromJson stores each field in a nullable local as its key appears, in any order, and skips
 * unknown keys. Only after endObject does it check that all four were seen, so a missing key fails
 * with the field's name and JSON key. The two strings share one String adapter, and groups is
 * decoded as a list whose elements go through the Group adapter the Moshi instance supplies.
 * toJson writes the four keys in the fixed order above.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class CategoryJsonAdapter(moshi: Moshi) : JsonAdapter<Category>() {
    /**
     * Positions here pick the when branches below: category_id 0, name 1, playlist 2, groups 3.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "category_id",
        "name",
        "playlist",
        "groups"
    )

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "categoryId")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "name")

    /**
     * Parameterized List<Group> type, so Moshi builds a collection adapter that delegates each
     * element to its Group adapter.
     */
    private val listOfGroupAdapter: JsonAdapter<List<Group>> =
        moshi.adapter(Types.newParameterizedType(MutableList::class.java, Group::class.java),
            emptySet(), "groups")

    override fun fromJson(reader: JsonReader): Category {
        var categoryId: Int? = null
        var name: String? = null
        var playlist: String? = null
        var groups: List<Group>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value; a JSON null for any known key throws
            // rather than being stored.
            when (reader.selectName(this.options)) {
                0 -> categoryId = this.intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("categoryId", "category_id", reader)

                1 -> name = this.stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("name", "name", reader)

                2 -> playlist = this.stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("playlist", "playlist", reader)

                3 -> groups = this.listOfGroupAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("groups", "groups", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Category(
            categoryId = categoryId ?: throw Util.missingProperty("categoryId", "category_id",
                reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            playlist = playlist ?: throw Util.missingProperty("playlist", "playlist", reader),
            groups = groups ?: throw Util.missingProperty("groups", "groups", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: Category?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("category_id")
        this.intAdapter.toJson(writer, value.categoryId)
        writer.name("name")
        this.stringAdapter.toJson(writer, value.name)
        writer.name("playlist")
        this.stringAdapter.toJson(writer, value.playlist)
        writer.name("groups")
        this.listOfGroupAdapter.toJson(writer, value.groups)
        writer.endObject()
    }

    /**
     * 30 = 21 for "GeneratedJsonAdapter(" + 8 for Category + 1 for ')'.
     */
    override fun toString(): String =
        buildString(30) {
            append("GeneratedJsonAdapter(").append("Category").append(')')
        }
}
