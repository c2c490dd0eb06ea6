/*
 * Converts a Channel to and from a JSON object with the keys channel_id and name. It reads keys in
 * any order and skips unknown ones. A null or absent known key throws, and toJson writes both keys
 * in a fixed order.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ChannelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Channel>() {
    /**
     * selectName returns 0 for channel_id and 1 for name, matching the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("channel_id", "name")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "channelId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "name")

    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("Channel").append(')') }

    override fun fromJson(reader: JsonReader): Channel {
        var channelId: Int? = null
        var name: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null value throws immediately instead of leaving channelId unset.
                0 -> channelId = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("channelId", "channel_id", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("name", "name", reader)
                -1 -> {
                  // Unknown name, skip it.
                  reader.skipName()
                  // Skipping the full value keeps the reader aligned on the next key, even when
                  // the value is nested.
                  reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If either key never appeared, its local is still null and missingProperty throws, with
        // channelId checked first.
        return Channel(
                channelId = channelId ?: throw Util.missingProperty("channelId", "channel_id", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader)
        )
    }

    /**
     * Null input throws; callers that need null output must use nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: Channel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("channel_id")
        intAdapter.toJson(writer, value_.channelId)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.endObject()
    }
}
