/*
 * Converts Data to and from an object of the form {"categories": [...]}. Each element goes through
 * Moshi's Category adapter, so parsing one Data parses every nested category and its groups.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class DataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Data>() {
    private val options: JsonReader.Options = JsonReader.Options.of("categories")

    /**
     * The parameterized List<Category> type makes Moshi build a list adapter that delegates each
     * element to the Category adapter.
     */
    private val listOfCategoryAdapter: JsonAdapter<List<Category>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Category::class.java),
            emptySet(), "categories")

    override fun toString(): String = buildString(26) {
        append("GeneratedJsonAdapter(").append("Data").append(')') }

    override fun fromJson(reader: JsonReader): Data {
        var categories: List<Category>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A categories value of null throws here; an empty array is accepted as an empty
                // list.
                0 -> categories = listOfCategoryAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("categories", "categories", reader)
                -1 -> {
                  // Unknown name, skip it.
                  reader.skipName()
                  reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An object with no categories key, for example {}, throws missingProperty.
        return Data(
                categories = categories ?: throw Util.missingProperty("categories", "categories",
                        reader)
        )
    }

    /**
     * Null input throws rather than producing JSON null; wrap the adapter with nullSafe() for
     * that.
     */
    override fun toJson(writer: JsonWriter, value_: Data?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("categories")
        listOfCategoryAdapter.toJson(writer, value_.categories)
        writer.endObject()
    }
}
