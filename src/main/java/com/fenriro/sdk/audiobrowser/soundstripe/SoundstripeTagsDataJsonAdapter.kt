/*
 * Reads and writes one tag entry with three required keys: id, type and attributes. They are
 * written back in that order. attributes is a nested object handled by its own Moshi adapter. Each
 * key has to be present and non-null, or parsing fails.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SoundstripeTagsDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SoundstripeTagsData>() {
    /**
     * Indexes 0, 1 and 2 match the branches below, and -1 marks a name that is not in this list.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "type", "attributes")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet())
    private val soundstripeTagsAttributesAdapter: JsonAdapter<SoundstripeTagsAttributes> = moshi.adapter(SoundstripeTagsAttributes::class.java, emptySet())

    override fun toString(): String = "GeneratedJsonAdapter(SoundstripeTagsData)"

    override fun fromJson(reader: JsonReader): SoundstripeTagsData {
        var id: String? = null
        var type: String? = null
        var attributes: SoundstripeTagsAttributes? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // id and type share one String adapter. For example, {"id": null} fails here,
                // before any later keys are read.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                // The nested attributes object is parsed by its own adapter, and a JSON null for
                // it fails immediately.
                2 -> attributes = soundstripeTagsAttributesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("attributes", "attributes", reader)
                -1 -> {
                    // Unknown keys are skipped with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The checks run in the order id, type, attributes, so an object missing both type and
        // attributes reports type.
        return SoundstripeTagsData(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            type = type ?: throw Util.missingProperty("type", "type", reader),
            attributes = attributes ?: throw Util.missingProperty("attributes", "attributes", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: SoundstripeTagsData?) {
        // Writing null needs a nullSafe wrapper around this adapter.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("attributes")
        soundstripeTagsAttributesAdapter.toJson(writer, value_.attributes)
        writer.endObject()
    }
}
