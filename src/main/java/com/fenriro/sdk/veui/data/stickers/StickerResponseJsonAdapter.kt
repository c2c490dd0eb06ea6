/*
 * Converts StickerResponse to and from a JSON object with a required "data" list and an optional
 * "pagination" object. Each value goes to an adapter taken from the Moshi instance at
 * construction. Reading accepts the keys in any order and skips unknown ones. The response is only
 * built after the object closes, so a missing or null "data" fails, while "pagination" may be
 * absent or null.
 */
package com.fenriro.sdk.veui.data.stickers

import com.squareup.moshi.JsonReader
import com.squareup.moshi.Types
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter

internal class StickerResponseJsonAdapter(moshi: Moshi) : JsonAdapter<StickerResponse>() {
    /**
     * Indexes here match the when branches in fromJson: 0 is "data" and 1 is "pagination", so
     * reordering these names means changing both places.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data", "pagination")
    private val listOfStickerGifDTOAdapter: JsonAdapter<List<StickerGifDTO>> = 
        moshi.adapter(Types.newParameterizedType(List::class.java, StickerGifDTO::class.java), emptySet(), "data")
    private val nullableStickerPaginationDTOAdapter: JsonAdapter<StickerPaginationDTO?> = 
        moshi.adapter(StickerPaginationDTO::class.java, emptySet(), "pagination")

    override fun toJson(writer: JsonWriter, value: StickerResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        listOfStickerGifDTOAdapter.toJson(writer, value.data)
        writer.name("pagination")
        nullableStickerPaginationDTOAdapter.toJson(writer, value.pagination)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): StickerResponse {
        var data: List<StickerGifDTO>? = null
        var pagination: StickerPaginationDTO? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    data = listOfStickerGifDTOAdapter.fromJson(reader)
                    // An explicit JSON null for "data" fails here at once; a key that is missing
                    // entirely is caught after the loop instead.
                    if (data == null) {
                        throw Util.unexpectedNull("data_", "data", reader)
                    }
                }
                1 -> {
                    pagination = nullableStickerPaginationDTOAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown key: skip its name and value
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // If "data" appears more than once, the last value read wins, because each occurrence
        // overwrites the local variable.
        return StickerResponse(
            data = data ?: throw Util.missingProperty("data_", "data", reader),
            pagination = pagination
        )
    }

    override fun toString(): String {
        return StringBuilder(37).append("GeneratedJsonAdapter(").append("StickerResponse").append(')').toString()
    }
}
