/*
 * Converts SoundstripeSongsResponse to and from JSON with the keys "data" and "included". Each
 * value goes to its own adapter obtained from Moshi once at construction: a single
 * SoundstripeSongItem adapter and a list adapter for SoundstripeItem. fromJson accepts keys in any
 * order, ignores unknown keys, and requires both keys to be present and non-null. toJson always
 * writes both keys, in the order "data" then "included".
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class SoundstripeSongsResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SoundstripeSongsResponse>() {
    /**
     * Index 0 is "data" and index 1 is "included", matching the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data", "included")

    private val soundstripeSongItemAdapter: JsonAdapter<SoundstripeSongItem> = moshi.adapter(SoundstripeSongItem::class.java, emptySet(), "data")

    /**
     * A parameterized List<SoundstripeItem> type lets Moshi choose an element adapter for
     * SoundstripeItem. A raw List class would carry no element type.
     */
    private val listOfSoundstripeItemAdapter: JsonAdapter<List<SoundstripeItem>> = moshi.adapter(Types.newParameterizedType(List::class.java, SoundstripeItem::class.java),
        emptySet(), "included")

    override fun toString(): String = "GeneratedJsonAdapter(SoundstripeSongsResponse)"

    override fun fromJson(reader: JsonReader): SoundstripeSongsResponse {
        var data: SoundstripeSongItem? = null
        var included: List<SoundstripeItem>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // The property name reported in errors is "data_", not "data". A JSON null fails
                // immediately, and a repeated key keeps the last value read.
                0 -> data = soundstripeSongItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_",
                    "data", reader)
                1 -> included = listOfSoundstripeItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull("included",
                    "included", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The unknown name was skipped first, so this consumes only its value,
                    // whatever its nesting.
                    reader.skipValue()
                }
            }
        }
        // Missing keys are checked after the closing brace. If both are absent, the error names
        // "data_", because that check runs first.
        reader.endObject()
        return SoundstripeSongsResponse(
            data = data ?: throw Util.missingProperty("data_", "data", reader),
            included = included ?: throw Util.missingProperty("included", "included", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: SoundstripeSongsResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        soundstripeSongItemAdapter.toJson(writer, value_.data)
        writer.name("included")
        // An empty list is still written, as [].
        listOfSoundstripeItemAdapter.toJson(writer, value_.included)
        writer.endObject()
    }
}
