/*
 * Converts a Segment to and from a JSON object whose keys "start", "end" and "word" map to
 * startMs, endMs and word. fromJson accepts the keys in any order, skips unknown keys and throws
 * on a null or absent value, while toJson always writes all three keys in that fixed order.
 */
package com.fenriro.sdk.veui.data.captions

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class SegmentJsonAdapter(moshi: Moshi) : JsonAdapter<Segment>() {
    /**
     * selectName returns a name's index in this list, which the when branches in fromJson match: 0
     * is start, 1 is end, 2 is word.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "start",
        "end",
        "word"
    )

    /**
     * One Long adapter serves both the start and end values.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
        "startMs")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "word")

    override fun toString(): String = "GeneratedJsonAdapter(Segment)"

    override fun fromJson(reader: JsonReader): Segment {
        var startMs: Long? = null
        var endMs: Long? = null
        var word: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a known key throws at once rather than leaving the
                // field unset.
                0 -> startMs = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startMs", "start", reader)
                1 -> endMs = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("endMs", "end", reader)
                2 -> word = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("word", "word", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Fields are checked only after the whole object is read, so a repeated key keeps its last
        // value and a missing key throws, for example {"start":0,"word":"hi"} fails on endMs.
        return Segment(
            startMs = startMs ?: throw Util.missingProperty("startMs", "start", reader),
            endMs = endMs ?: throw Util.missingProperty("endMs", "end", reader),
            word = word ?: throw Util.missingProperty("word", "word", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: Segment?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("start")
        longAdapter.toJson(writer, value_.startMs)
        writer.name("end")
        longAdapter.toJson(writer, value_.endMs)
        writer.name("word")
        stringAdapter.toJson(writer, value_.word)
        writer.endObject()
    }
}
