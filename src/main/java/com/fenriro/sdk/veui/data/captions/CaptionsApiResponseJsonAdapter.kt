/*
 * Reads and writes CaptionsApiResponse as a JSON object with Moshi. It hands the text value to a
 * String adapter and the segments array to a List<Segment> adapter. Both fields are required: a
 * JSON null or a missing key throws a JsonDataException that names the field. Any key other than
 * these two is skipped.
 */
package com.fenriro.sdk.veui.data.captions

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.`internal`.Util

internal class CaptionsApiResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<CaptionsApiResponse>() {
    /**
     * Index 0 matches "text" and 1 matches "segments"; selectName returns -1 for any other key,
     * and the when below depends on these numbers.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("text", "segments")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(
        String::class.java,
         emptySet(), "text")

    private val listOfSegmentAdapter: JsonAdapter<List<Segment>> =
        moshi.adapter<List<Segment>>(Types.newParameterizedType(List::class.java,
        Segment::class.java), emptySet(), "segments")

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("CaptionsApiResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): CaptionsApiResponse {
        var text: String? = null
        var segments: List<Segment>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, so the last one read is kept.
            when (reader.selectName(options)) {
                0 -> text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text",
                "text", reader)
                1 -> segments = listOfSegmentAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("segments", "segments", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return CaptionsApiResponse(
            text = text ?: throw Util.missingProperty("text", "text", reader),
            segments = segments ?: throw Util.missingProperty("segments", "segments", reader)
        )
    }

    /**
     * Writes both keys in a fixed order. A null value throws, so nullable output needs nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: CaptionsApiResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("text")
        stringAdapter.toJson(writer, value.text)
        writer.name("segments")
        listOfSegmentAdapter.toJson(writer, value.segments)
        writer.endObject()
    }
}
