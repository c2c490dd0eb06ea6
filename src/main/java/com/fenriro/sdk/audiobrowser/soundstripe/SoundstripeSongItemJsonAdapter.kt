/*
 * Converts a SoundstripeSongItem to and from a JSON object with the keys id, type, attributes and
 * relationships. The adapters for the fields are taken from the given Moshi once, in the
 * constructor. fromJson and toJson then pass each field's value to the matching adapter, so the
 * nested objects are parsed by their own adapters. When reading, keys may come in any order and
 * unknown keys are ignored, but all four keys must be present and non-null.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SoundstripeSongItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SoundstripeSongItem>() {
    /**
     * selectName returns a key's index in this list, so this order must match the 0 to 3 branches
     * in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "type", "attributes", "relationships")

    /**
     * One String adapter serves both id and type; the "id" argument only labels the property.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "id"
    )

    private val soundstripeSongAttributesAdapter: JsonAdapter<SoundstripeSongAttributes> =
        moshi.adapter(
            SoundstripeSongAttributes::class.java,
            emptySet(), "attributes"
        )

    private val soundstripeSongRelationshipsAdapter: JsonAdapter<SoundstripeSongRelationships> =
        moshi.adapter(
            SoundstripeSongRelationships::class.java,
            emptySet(), "relationships"
        )

    override fun toString(): String =
        "GeneratedJsonAdapter(SoundstripeSongItem)"

    override fun fromJson(reader: JsonReader): SoundstripeSongItem {
        // Each field starts null, so a null after the loop means its key never appeared; a
        // repeated key overwrites the earlier value.
        var id: String? = null
        var type: String? = null
        var attributes: SoundstripeSongAttributes? = null
        var relationships: SoundstripeSongRelationships? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails here, naming the property, rather than being treated
                // as an absent key.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "id", "id",
                    reader
                )
                1 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "type", "type",
                    reader
                )
                2 -> attributes = soundstripeSongAttributesAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "attributes", "attributes",
                    reader
                )
                3 -> relationships = soundstripeSongRelationshipsAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "relationships", "relationships",
                    reader
                )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are checked in declaration order, so {"id":"7","extra":1,"type":"song"}
        // skips extra and then fails on attributes.
        return SoundstripeSongItem(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            type = type ?: throw Util.missingProperty("type", "type", reader),
            attributes = attributes ?: throw Util.missingProperty(
                "attributes", "attributes", reader
            ),
            relationships = relationships ?: throw Util.missingProperty(
                "relationships",
                "relationships", reader
            )
        )
    }

    override fun toJson(writer: JsonWriter, value_: SoundstripeSongItem?) {
        // Writing null directly is refused; a caller with nullable values must wrap this adapter
        // in nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are always written in this fixed order, whatever order they were read in.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("attributes")
        soundstripeSongAttributesAdapter.toJson(writer, value_.attributes)
        writer.name("relationships")
        soundstripeSongRelationshipsAdapter.toJson(writer, value_.relationships)
        writer.endObject()
    }
}
