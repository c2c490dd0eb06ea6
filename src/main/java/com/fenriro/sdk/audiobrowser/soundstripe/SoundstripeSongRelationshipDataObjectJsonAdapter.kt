/*
 * Converts a SoundstripeSongRelationshipDataObject to and from a JSON object with the string keys
 * id and type. A single String adapter from Moshi handles both keys. Parsing walks the keys in any
 * order, skips unknown ones and then requires both values. Writing emits id and then type.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SoundstripeSongRelationshipDataObjectJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SoundstripeSongRelationshipDataObject>() {
    /**
     * Index 0 is id and index 1 is type, matching the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "type")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "id"
    )

    override fun toString(): String =
        "GeneratedJsonAdapter(SoundstripeSongRelationshipDataObject)"

    override fun fromJson(reader: JsonReader): SoundstripeSongRelationshipDataObject {
        var id: String? = null
        var type: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null fails here rather than leaving id unset, so the error tells a null
                // value apart from a missing key.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "id", "id",
                    reader
                )
                1 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "type", "type",
                    reader
                )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys, such as an attributes object, are dropped and do not reappear
                    // on a later toJson.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For {"id":"42"} this throws missingProperty for type.
        return SoundstripeSongRelationshipDataObject(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            type = type ?: throw Util.missingProperty("type", "type", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: SoundstripeSongRelationshipDataObject?) {
        // Null is refused; callers with nullable values wrap this adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.endObject()
    }
}
