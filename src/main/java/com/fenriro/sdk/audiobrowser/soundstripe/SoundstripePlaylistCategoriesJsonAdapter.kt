/*
 * Reads and writes the playlist categories wrapper. Its one required key, data, holds a list of
 * song relationship objects. Each element is read and written by the list adapter that Moshi
 * builds for the element type.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class SoundstripePlaylistCategoriesJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SoundstripePlaylistCategories>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data")
    /**
     * Asking Moshi for the parameterized List type gives an adapter that handles each element with
     * that element's own adapter.
     */
    private val listOfSoundstripeSongRelationshipDataObjectAdapter: JsonAdapter<List<SoundstripeSongRelationshipDataObject>> = moshi.adapter(Types.newParameterizedType(List::class.java, SoundstripeSongRelationshipDataObject::class.java), emptySet())

    override fun toString(): String = "GeneratedJsonAdapter(SoundstripePlaylistCategories)"

    override fun fromJson(reader: JsonReader): SoundstripePlaylistCategories {
        var data: List<SoundstripeSongRelationshipDataObject>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // "data": null fails here at once, while an empty array is accepted and gives an
                // empty list.
                0 -> data = listOfSoundstripeSongRelationshipDataObjectAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data", "data", reader)
                -1 -> {
                    // Unknown keys are skipped along with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A data key that never appeared is reported as missing only after the object has been
        // closed.
        return SoundstripePlaylistCategories(
            data = data ?: throw Util.missingProperty("data", "data", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: SoundstripePlaylistCategories?) {
        // A null wrapper cannot be written without a nullSafe wrapper around this adapter.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        listOfSoundstripeSongRelationshipDataObjectAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
