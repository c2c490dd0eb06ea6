/*
 * Converts between JSON objects and StickerGifDTO for Moshi. fromJson reads the object's keys
 * once, in any order. It sends id and title through stringAdapter and images through
 * imagesAdapter, and builds the DTO only after endObject. All three fields are required: an
 * explicit null fails as soon as it is read, and an absent key fails once the object is closed.
 * toJson writes the same three keys in a fixed order.
 */
package com.fenriro.sdk.veui.data.stickers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class StickerGifDTOJsonAdapter(moshi: Moshi) : JsonAdapter<StickerGifDTO>() {
    /**
     * Index order must match the when branches in fromJson: 0 is id, 1 is images and 2 is title.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "images", "title")
    /**
     * One String adapter serves both id and title.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")
    private val imagesAdapter: JsonAdapter<StickerGifDTO.Images> =
        moshi.adapter(StickerGifDTO.Images::class.java, emptySet(), "images")

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("StickerGifDTO").append(')')
    }

    override fun fromJson(reader: JsonReader): StickerGifDTO {
        reader.beginObject()
        var id: String? = null
        var images: StickerGifDTO.Images? = null
        var title: String? = null
        loop@ while (reader.hasNext()) {
            // selectName returns -1 for a key not in options, so in {"id":"a","type":"gif",...}
            // the whole type pair is skipped. A repeated key overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "id",
                            "id",
                            reader
                        )
                }
                1 -> {
                    images =
                        imagesAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "images",
                            "images",
                            reader
                        )
                }
                2 -> {
                    title =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "title",
                            "title",
                            reader
                        )
                }
            }
        }
        reader.endObject()
        // Keys may arrive in any order, so the required checks wait until the whole object is
        // read. missingProperty gets both the property name and the JSON key.
        return StickerGifDTO(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            images = images ?: throw Util.missingProperty("images", "images", reader),
            title = title ?: throw Util.missingProperty("title", "title", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: StickerGifDTO?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("images")
        imagesAdapter.toJson(writer, value_.images)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.endObject()
    }
}
