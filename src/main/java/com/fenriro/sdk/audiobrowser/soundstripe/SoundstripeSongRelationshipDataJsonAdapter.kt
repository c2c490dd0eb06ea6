/*
 * Reads and writes a SoundstripeSongRelationshipData as a JSON object whose only known key is
 * data. The list is handled by an adapter obtained from Moshi once, at construction, which in turn
 * uses Moshi's adapter for each element. Other keys are skipped, and data must be present and
 * non-null.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class SoundstripeSongRelationshipDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SoundstripeSongRelationshipData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data")

    /**
     * Types.newParameterizedType keeps the element type, which a plain List::class.java would lose
     * to erasure.
     */
    private val listOfSoundstripeSongRelationshipDataObjectAdapter:
          JsonAdapter<List<SoundstripeSongRelationshipDataObject>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                SoundstripeSongRelationshipDataObject::class.java
            ),
            emptySet(), "data"
        )

    override fun toString(): String =
        "GeneratedJsonAdapter(SoundstripeSongRelationshipData)"

    override fun fromJson(reader: JsonReader): SoundstripeSongRelationshipData {
        var data_: List<SoundstripeSongRelationshipDataObject>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null fails here, with the Kotlin name data_ and the JSON name data; an
                // empty array is accepted and gives an empty list.
                0 -> data_ = listOfSoundstripeSongRelationshipDataObjectAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("data_", "data", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For {} the loop never sets data_, so this throws missingProperty.
        return SoundstripeSongRelationshipData(
            data = data_ ?: throw Util.missingProperty("data_", "data", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: SoundstripeSongRelationshipData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        listOfSoundstripeSongRelationshipDataObjectAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
