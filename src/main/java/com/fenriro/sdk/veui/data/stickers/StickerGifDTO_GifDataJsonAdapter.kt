/*
 * Reads and writes StickerGifDTO.GifData, a JSON object with a single optional url string. url may
 * be absent or null, and either case yields GifData(url = null) instead of an error.
 */
package com.fenriro.sdk.veui.data.stickers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class StickerGifDTO_GifDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<StickerGifDTO.GifData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("url")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "url")

    /**
     * The capacity of 43 is the exact length of the result: 21 characters of prefix, 21 of class
     * name and 1 closing parenthesis.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("StickerGifDTO.GifData").append(')')
    }

    override fun fromJson(reader: JsonReader): StickerGifDTO.GifData {
        reader.beginObject()
        var url: String? = null
        loop@ while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    url = nullableStringAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        return StickerGifDTO.GifData(
            url = url
        )
    }

    /**
     * A null GifData is rejected here, even though the url inside it may be null.
     */
    override fun toJson(writer: JsonWriter, value_: StickerGifDTO.GifData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        nullableStringAdapter.toJson(writer, value_.url)
        writer.endObject()
    }
}
