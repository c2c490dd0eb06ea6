/*
 * Reads and writes the tags response for one category. Its single required data key holds a list
 * of tag entries, and each entry goes through its own adapter via the parameterized list adapter.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class SoundstripeTagsResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SoundstripeTagsResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data")
    /**
     * Built from List and the tag entry type, so every element is parsed by the tag entry adapter.
     */
    private val listOfSoundstripeTagsDataAdapter: JsonAdapter<List<SoundstripeTagsData>> = moshi.adapter(Types.newParameterizedType(List::class.java, SoundstripeTagsData::class.java), emptySet())

    override fun toString(): String = "GeneratedJsonAdapter(SoundstripeTagsResponse)"

    override fun fromJson(reader: JsonReader): SoundstripeTagsResponse {
        var data: List<SoundstripeTagsData>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null list fails here, while an empty array gives an empty list.
                0 -> data = listOfSoundstripeTagsDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data", "data", reader)
                -1 -> {
                    // Unknown keys are skipped together with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A data key that never appeared is reported as missing once the object is closed.
        return SoundstripeTagsResponse(
            data = data ?: throw Util.missingProperty("data", "data", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: SoundstripeTagsResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        listOfSoundstripeTagsDataAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
