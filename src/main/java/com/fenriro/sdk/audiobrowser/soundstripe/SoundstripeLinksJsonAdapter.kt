/*
 * Reads and writes SoundstripeLinks with Moshi by streaming one JSON object. fromJson matches keys
 * against the options table, keeps each value in a local, and constructs the links after
 * endObject. toJson writes all six names in the same order. Only self is required, so a first page
 * with no prev still parses, and unknown keys are skipped.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * GENERATED FILE!!!
 */
@Suppress(
    "DEPRECATION",
    "ArrayInDataClass",
    "RedundantVisibilityModifier",
    "RedundantUnitReturnType",
    "RemoveRedundantQualifierName",
    "unused",
    "UNUSED_EXPRESSION",
    "DEPRECATED_IDENTITY_EQUALS",
    "REDUNDANT_PROJECTION"
)
class SoundstripeLinksJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SoundstripeLinks>() {
    /**
     * selectName returns the position in this list, from 0 for "self" through 5 for "meta", or -1
     * for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("self", "first",
            "prev", "next", "last", "meta")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "self")

    /**
     * The four optional URLs use this adapter. A JSON null simply leaves the field null, while
     * self goes through a null check on its result.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
        emptySet(), "first")

    private val nullableSoundstripeLinksMetaAdapter: JsonAdapter<SoundstripeLinksMeta?> =
            moshi.adapter<SoundstripeLinksMeta?>(SoundstripeLinksMeta::class.java, emptySet(),
            "meta")

    /**
     * 38 = 21 for "GeneratedJsonAdapter(" + 16 for "SoundstripeLinks" + 1 for ")".
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("SoundstripeLinks").append(')')
    }

    override fun fromJson(reader: JsonReader): SoundstripeLinks {
        var self: String? = null
        var first: String? = null
        var prev: String? = null
        var next: String? = null
        var last: String? = null
        var meta: SoundstripeLinksMeta? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // self is the only field checked. An explicit null throws here, and a missing key
                // is caught at construction.
                0 -> self = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("self", "self",
                        reader)
                1 -> first = nullableStringAdapter.fromJson(reader)
                2 -> prev = nullableStringAdapter.fromJson(reader)
                3 -> next = nullableStringAdapter.fromJson(reader)
                4 -> last = nullableStringAdapter.fromJson(reader)
                // A missing meta key and "meta": null both leave meta as null.
                5 -> meta = nullableSoundstripeLinksMetaAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and its value keeps the reader positioned on the next
                    // key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SoundstripeLinks(
                self = self ?: throw Util.missingProperty("self", "self", reader),
                first = first,
                prev = prev,
                next = next,
                last = last,
                meta = meta
        )
    }

    override fun toJson(writer: JsonWriter, value_: SoundstripeLinks?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("self")
        stringAdapter.toJson(writer, value_.self)
        writer.name("first")
        // A null field is written as JSON null, or dropped together with its name when the writer
        // does not serialize nulls.
        nullableStringAdapter.toJson(writer, value_.first)
        writer.name("prev")
        nullableStringAdapter.toJson(writer, value_.prev)
        writer.name("next")
        nullableStringAdapter.toJson(writer, value_.next)
        writer.name("last")
        nullableStringAdapter.toJson(writer, value_.last)
        writer.name("meta")
        nullableSoundstripeLinksMetaAdapter.toJson(writer, value_.meta)
        writer.endObject()
    }
}
