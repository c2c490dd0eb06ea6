/*
 * Reads and writes StickerPaginationDTO, whose offset, total_count and count values all go through
 * one Int adapter. fromJson collects values in nullable locals while scanning keys in any order
 * and skipping unknown ones. Only after endObject does it check that each value was present. Two
 * Kotlin names differ from their JSON keys, so every error call carries both names.
 */
package com.fenriro.sdk.veui.data.stickers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class StickerPaginationDTOJsonAdapter(moshi: Moshi) : JsonAdapter<StickerPaginationDTO>() {
    /**
     * Indices 0, 1 and 2 select offset, total_count and count in the when below. Reordering this
     * list without the branches would swap fields.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("offset", "total_count", "count")
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "offset")

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("StickerPaginationDTO").append(')')
    }

    override fun fromJson(reader: JsonReader): StickerPaginationDTO {
        reader.beginObject()
        var offset: Int? = null
        var totalCount: Int? = null
        var returnedCount: Int? = null
        loop@ while (reader.hasNext()) {
            // For {"offset":25,"total_count":100,"count":25,"extra":1}, extra returns -1 and is
            // discarded with its value. The result is offset 25, totalCount 100 and returnedCount
            // 25.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    offset =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "offset",
                            "offset",
                            reader
                        )
                }
                1 -> {
                    totalCount =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "totalCount",
                            "total_count",
                            reader
                        )
                }
                2 -> {
                    returnedCount =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "returnedCount",
                            "count",
                            reader
                        )
                }
            }
        }
        reader.endObject()
        // Zero is a valid value here. Only a key that was never seen leaves its local null and
        // reaches missingProperty.
        return StickerPaginationDTO(
            offset = offset ?: throw Util.missingProperty("offset", "offset", reader),
            totalCount = totalCount ?: throw Util.missingProperty(
                "totalCount",
                "total_count",
                reader
            ),
            returnedCount = returnedCount ?: throw Util.missingProperty(
                "returnedCount",
                "count",
                reader
            )
        )
    }

    override fun toJson(writer: JsonWriter, value_: StickerPaginationDTO?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("offset")
        intAdapter.toJson(writer, value_.offset)
        writer.name("total_count")
        intAdapter.toJson(writer, value_.totalCount)
        writer.name("count")
        intAdapter.toJson(writer, value_.returnedCount)
        writer.endObject()
    }
}
