/*
 * Converts a Category to and from a JSON object with the keys category_id, name, playlist and
 * groups. The Int, String and List<Group> adapters are fetched from Moshi once, at construction.
 * fromJson reads the keys in any order into nullable locals and skips unknown keys. It throws if a
 * known key holds null or is absent. toJson always writes all four keys in that fixed order.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class CategoryJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Category>() {
    /**
     * The index of each name here is the value selectName returns, so the when branches 0 to 3
     * rely on this order; reordering these strings alone would store values in the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("category_id", "name", "playlist",
            "groups")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "categoryId")

    /**
     * This one adapter reads and writes both name and playlist.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "name")

    /**
     * Types.newParameterizedType builds the List<Group> type, so Moshi's adapter for Group parses
     * each element of the array.
     */
    private val listOfGroupAdapter: JsonAdapter<List<Group>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Group::class.java), emptySet(),
            "groups")

    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("Category").append(')') }

    override fun fromJson(reader: JsonReader): Category {
        var categoryId: Int? = null
        var name: String? = null
        var playlist: String? = null
        var groups: List<Group>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails here at once, for example {"category_id": null},
                // rather than leaving the local unset.
                0 -> categoryId = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("categoryId", "category_id", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("name", "name", reader)
                2 -> playlist = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("playlist", "playlist", reader)
                3 -> groups = listOfGroupAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("groups", "groups", reader)
                -1 -> {
                  // Unknown name, skip it.
                  reader.skipName()
                  // skipValue discards the whole value, including nested objects or arrays, so the
                  // loop resumes at the next key.
                  reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A repeated key keeps its last value, because the local is overwritten. An absent key
        // leaves its local null and throws missingProperty here, checked in argument order, so an
        // object lacking both playlist and groups reports playlist.
        return Category(
                categoryId = categoryId ?: throw Util.missingProperty("categoryId", "category_id",
                        reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                playlist = playlist ?: throw Util.missingProperty("playlist", "playlist", reader),
                groups = groups ?: throw Util.missingProperty("groups", "groups", reader)
        )
    }

    /**
     * Null is rejected rather than written as JSON null; writing null needs the adapter wrapped
     * with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: Category?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("category_id")
        intAdapter.toJson(writer, value_.categoryId)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("playlist")
        stringAdapter.toJson(writer, value_.playlist)
        writer.name("groups")
        listOfGroupAdapter.toJson(writer, value_.groups)
        writer.endObject()
    }
}
