/*
 * Converts SelectedTracksRequestBody to and from a JSON object holding one "ids" string array,
 * handing the array itself to a Moshi list adapter built once in the constructor. Reading matches
 * key names against a prebuilt options table, skips unknown keys, and fails if ids is null or
 * absent; writing rejects a null value.
 */
package com.fenriro.sdk.ve.data.autocut

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.`internal`.Util

@OptIn(ExperimentalStdlibApi::class)
class SelectedTracksRequestBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SelectedTracksRequestBody>() {

    /**
     * selectName returns 0 for "ids" and -1 for any other name, which picks the branch in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ids")

    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(
        Types.newParameterizedType(
            MutableList::class.java,
            String::class.java
        ),
        emptySet(),
        "ids"
    )

    override fun fromJson(reader: JsonReader): SelectedTracksRequestBody {
        var ids: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null here throws instead of being stored, and a repeated "ids" key keeps
                // the last value read.
                0 -> ids = listOfStringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("ids", "ids", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // ids still being null here means the key never appeared in the object.
        return SelectedTracksRequestBody(
            ids = ids ?: throw Util.missingProperty("ids", "ids", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: SelectedTracksRequestBody?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ids")
        listOfStringAdapter.toJson(writer, value.ids)
        writer.endObject()
    }

    @OptIn(ExperimentalStdlibApi::class)
    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("SelectedTracksRequestBody").append(')')
    }
}
