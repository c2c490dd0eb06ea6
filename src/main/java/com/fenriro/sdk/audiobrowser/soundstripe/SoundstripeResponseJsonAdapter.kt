/*
 * Converts between a SoundstripeResponse and a JSON object with the keys data, included and links,
 * passing each value to a Moshi adapter looked up once in the constructor. fromJson stores each
 * decoded value in a local and builds the response only after the closing brace, so key order in
 * the input does not matter. All three keys are required: an explicit null throws at once, and an
 * absent key throws when the response is built.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class SoundstripeResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SoundstripeResponse>() {
    /**
     * selectName returns the index of the matched name in this list, so 0 is data, 1 is included
     * and 2 is links; reordering it without changing the when branches would send values to the
     * wrong adapter.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data", "included",
            "links")
    private val listOfSoundstripeSongItemAdapter: JsonAdapter<List<SoundstripeSongItem>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, SoundstripeSongItem::class.java),
            emptySet(), "data")
    private val listOfSoundstripeItemAdapter: JsonAdapter<List<SoundstripeItem>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, SoundstripeItem::class.java),
            emptySet(), "included")
    private val soundstripeLinksAdapter: JsonAdapter<SoundstripeLinks> =
            moshi.adapter(SoundstripeLinks::class.java, emptySet(), "links")

    /**
     * The capacity 41 is the exact length of the result: 21 characters for the prefix and its
     * parenthesis, 19 for the class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("SoundstripeResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): SoundstripeResponse {
        var data_: List<SoundstripeSongItem>? = null
        var included: List<SoundstripeItem>? = null
        var links: SoundstripeLinks? = null
        reader.beginObject()
        // If a key appears twice, the later value overwrites the earlier one in its local.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> data_ = listOfSoundstripeSongItemAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("data_", "data", reader)
                1 -> included = listOfSoundstripeItemAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("included", "included", reader)
                2 -> links = soundstripeLinksAdapter.fromJson(reader) ?: throw Util.unexpectedNull("links",
                        "links", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both calls are needed for any name not in options, so the reader lands on
                    // the next key instead of reading the skipped value as a name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A local that is still null here means its key never appeared; the first absent one, in
        // the order data, included, links, is named in the exception.
        return SoundstripeResponse(
                data_ ?: throw Util.missingProperty("data_", "data", reader),
                included ?: throw Util.missingProperty("included", "included", reader),
                links ?: throw Util.missingProperty("links", "links", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: SoundstripeResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        listOfSoundstripeSongItemAdapter.toJson(writer, value_.data)
        writer.name("included")
        listOfSoundstripeItemAdapter.toJson(writer, value_.included)
        writer.name("links")
        soundstripeLinksAdapter.toJson(writer, value_.links)
        writer.endObject()
    }
}
