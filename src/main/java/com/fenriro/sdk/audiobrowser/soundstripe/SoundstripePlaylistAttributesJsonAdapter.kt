/*
 * Reads and writes playlist attributes JSON for Moshi. The name must be present and non-null,
 * while image may be absent or null.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SoundstripePlaylistAttributesJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SoundstripePlaylistAttributes>() {
    /**
     * The order here sets the indexes that selectName returns below: 0 for name and 1 for image.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "image")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet())
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet())

    override fun toString(): String = "GeneratedJsonAdapter(SoundstripePlaylistAttributes)"

    override fun fromJson(reader: JsonReader): SoundstripePlaylistAttributes {
        var name: String? = null
        var image: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null name fails at once. A key that appears twice keeps its last
                // value.
                0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                1 -> image = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra server fields
                    // do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A name that was never sent is reported as missing only after the whole object has been
        // read. image stays null when it is absent.
        return SoundstripePlaylistAttributes(
            name = name ?: throw Util.missingProperty("name", "name", reader),
            image = image
        )
    }

    override fun toJson(writer: JsonWriter, value_: SoundstripePlaylistAttributes?) {
        // Writing null needs a nullSafe wrapper around this adapter.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("image")
        nullableStringAdapter.toJson(writer, value_.image)
        writer.endObject()
    }
}
