/*
 * Reads and writes StickerGifDTO.Images, which holds two optional GifData entries. The JSON key
 * fixed_height_small maps to the preview property, and original maps to original. Both go through
 * one nullable GifData adapter that parses the inner objects. Missing or null entries become null
 * properties, not errors.
 */
package com.fenriro.sdk.veui.data.stickers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class StickerGifDTO_ImagesJsonAdapter(moshi: Moshi) :
    JsonAdapter<StickerGifDTO.Images>() {
    /**
     * Position 0 is the JSON key for preview, not a key named preview. A payload carrying a
     * preview key is therefore skipped as unknown.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("fixed_height_small", "original")
    private val nullableGifDataAdapter: JsonAdapter<StickerGifDTO.GifData?> =
        moshi.adapter(StickerGifDTO.GifData::class.java, emptySet(), "preview")

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("StickerGifDTO.Images").append(')')
    }

    override fun fromJson(reader: JsonReader): StickerGifDTO.Images {
        reader.beginObject()
        var preview: StickerGifDTO.GifData? = null
        var original: StickerGifDTO.GifData? = null
        loop@ while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    preview = nullableGifDataAdapter.fromJson(reader)
                }
                1 -> {
                    original = nullableGifDataAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        return StickerGifDTO.Images(
            preview = preview,
            original = original
        )
    }

    override fun toJson(writer: JsonWriter, value_: StickerGifDTO.Images?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writing uses fixed_height_small again, so reading and then writing keeps the same JSON
        // key names.
        writer.beginObject()
        writer.name("fixed_height_small")
        nullableGifDataAdapter.toJson(writer, value_.preview)
        writer.name("original")
        nullableGifDataAdapter.toJson(writer, value_.original)
        writer.endObject()
    }
}
