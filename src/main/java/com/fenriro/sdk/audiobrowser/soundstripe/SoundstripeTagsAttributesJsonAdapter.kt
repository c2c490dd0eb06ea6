/*
 * Reads and writes SoundstripeTagsAttributes as a JSON object with string keys "name" and
 * "category". fromJson collects both values in any order, skips unknown keys, and fails on a null
 * value or on a missing key. toJson always writes "name" before "category". Both fields pass
 * through the same String adapter.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SoundstripeTagsAttributesJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SoundstripeTagsAttributes>() {
    /**
     * Position in this list is the selectName result, so 0 maps to name and 1 to category.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "category")

    /**
     * One String adapter is enough, because both fields are non-null strings.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

    override fun toString(): String = "GeneratedJsonAdapter(SoundstripeTagsAttributes)"

    override fun fromJson(reader: JsonReader): SoundstripeTagsAttributes {
        var name: String? = null
        var category: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null fails at once, and a duplicate key replaces the earlier string.
                0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                1 -> category = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("category",
                        "category", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Discards the value of a key that is not in options, including nested objects
                    // or arrays.
                    reader.skipValue()
                }
            }
        }
        // For {"name":"x"} the object closes normally, then missingProperty fails on category.
        reader.endObject()
        return SoundstripeTagsAttributes(
                name = name ?: throw Util.missingProperty("name", "name", reader),
                category = category ?: throw Util.missingProperty("category", "category", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: SoundstripeTagsAttributes?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("category")
        stringAdapter.toJson(writer, value_.category)
        writer.endObject()
    }
}
