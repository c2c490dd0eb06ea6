/*
 * Reads and writes a Category as a JSON object with the keys name, id and others, passing each
 * value to a Moshi adapter taken from the supplied Moshi instance. fromJson accepts the keys in
 * any order and skips unknown ones. It builds the Category only after the object closes, so every
 * key must have appeared by then.
 */
package com.fenriro.sdk.audiobrowser.feedfm

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class CategoryJsonAdapter(moshi: Moshi) : JsonAdapter<Category>() {

    /**
     * selectName returns the index of the matched string, and indices 0, 1 and 2 drive the when
     * branches in fromJson; reordering these strings would route values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "id", "others")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "id")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "others")

    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("Category").append(')')
    }

    /**
     * A repeated key overwrites the earlier value, so {"id":1,"id":2} gives id 2. A JSON null for
     * a known key throws at once, while a missing key throws only after endObject.
     */
    override fun fromJson(reader: JsonReader): Category {
        var name: String? = null
        var id: Int? = null
        var others: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
                        reader)
                1 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                2 -> others = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("others", "others",
                        reader)
                -1 -> {
                    // -1 means the name matched no option; both the name and its value must be
                    // skipped so the reader stays positioned at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Category(
                name = name ?: throw Util.missingProperty("name", "name", reader),
                id = id ?: throw Util.missingProperty("id", "id", reader),
                others = others ?: throw Util.missingProperty("others", "others", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: Category?) {
        // Null is rejected instead of being written as JSON null, so callers that need nullable
        // output must wrap this adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("others")
        booleanAdapter.toJson(writer, value_.others)
        writer.endObject()
    }
}
