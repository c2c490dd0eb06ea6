package com.fenriro.sdk.veui.data.stickers

import com.squareup.moshi.JsonReader as k44
import com.squareup.moshi.Types as lp8
import com.squareup.moshi.JsonWriter as o54
import com.squareup.moshi.Moshi as s75
import com.squareup.moshi.internal.Util as sv8
import com.squareup.moshi.JsonAdapter as y14

internal class StickerResponseJsonAdapter(moshi: s75) : y14<StickerResponse>() {
    /**
     * Name order fixes the indices 0 and 1 matched in fromJson, so reordering the names needs the
     * branches reordered too.
     */
    private val options: k44.Options = k44.Options.of("data", "pagination")
    private val listOfStickerGifDTOAdapter: y14<List<StickerGifDTO>> = 
        moshi.adapter(lp8.newParameterizedType(List::class.java, StickerGifDTO::class.java), emptySet(), "data")
    private val nullableStickerPaginationDTOAdapter: y14<StickerPaginationDTO?> = 
        moshi.adapter(StickerPaginationDTO::class.java, emptySet(), "pagination")

    override fun toJson(writer: o54, value: StickerResponse?) {
        if (value == null) {
            // A null StickerResponse is rejected instead of being written as JSON null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        listOfStickerGifDTOAdapter.toJson(writer, value.data)
        writer.name("pagination")
        nullableStickerPaginationDTOAdapter.toJson(writer, value.pagination)
        writer.endObject()
    }

    override fun fromJson(reader: k44): StickerResponse {
        var data: List<StickerGifDTO>? = null
        var pagination: StickerPaginationDTO? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // An explicit null "data" fails at once, and a missing one fails when the response is
            // built. "pagination" may be null or absent.
            when (reader.selectName(options)) {
                0 -> {
                    data = listOfStickerGifDTOAdapter.fromJson(reader)
                    if (data == null) {
                        throw sv8.unexpectedNull("data_", "data", reader)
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

        return StickerResponse(
            data = data ?: throw sv8.missingProperty("data_", "data", reader),
            pagination = pagination
        )
    }

    override fun toString(): String {
        // Capacity 37 fits the result exactly: 21 + 15 + 1 characters for
        // "GeneratedJsonAdapter(StickerResponse)".
        val s: String = StringBuilder(37).append("GeneratedJsonAdapter(").append("StickerResponse").append(')').toString()
        return s
    }
}
