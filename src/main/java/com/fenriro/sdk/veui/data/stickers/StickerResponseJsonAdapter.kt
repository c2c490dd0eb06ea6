package com.fenriro.sdk.veui.data.stickers

import unnamed.k44
import unnamed.lp8
import unnamed.o54
import unnamed.s75
import unnamed.sv8
import unnamed.y14

class StickerResponseJsonAdapter(moshi: s75) : y14<StickerResponse>() {
    /**
     * Name order fixes the indices 0 and 1 matched in fromJson, so reordering the names needs the
     * branches reordered too.
     */
    private val options: k44.a = k44.a.a("data", "pagination")
    private val listOfStickerGifDTOAdapter: y14<List<StickerGifDTO>> = 
        moshi.f(lp8.j(List::class.java, StickerGifDTO::class.java), emptySet(), "data")
    private val nullableStickerPaginationDTOAdapter: y14<StickerPaginationDTO?> = 
        moshi.f(StickerPaginationDTO::class.java, emptySet(), "pagination")

    override fun toJson(writer: o54, value: StickerResponse?) {
        if (value == null) {
            // A null StickerResponse is rejected instead of being written as JSON null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.d()
        writer.z("data")
        listOfStickerGifDTOAdapter.toJson(writer, value.data)
        writer.z("pagination")
        nullableStickerPaginationDTOAdapter.toJson(writer, value.pagination)
        writer.j()
    }

    override fun fromJson(reader: k44): StickerResponse {
        var data: List<StickerGifDTO>? = null
        var pagination: StickerPaginationDTO? = null

        reader.d()
        while (reader.p()) {
            // An explicit null "data" fails at once, and a missing one fails when the response is
            // built. "pagination" may be null or absent.
            when (reader.S(options)) {
                0 -> {
                    data = listOfStickerGifDTOAdapter.fromJson(reader)
                    if (data == null) {
                        throw sv8.v("data_", "data", reader)
                    }
                }
                1 -> {
                    pagination = nullableStickerPaginationDTOAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown key: skip its name and value
                    reader.r0()
                    reader.A0()
                }
            }
        }
        reader.g()

        return StickerResponse(
            data = data ?: throw sv8.n("data_", "data", reader),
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
