/*
 * Maps the single "total_count" key of a links meta object to and from SoundstripeLinksMeta with
 * Moshi. The count is optional, so an empty object {} gives count = null rather than an error.
 * Unknown keys are skipped.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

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
class SoundstripeLinksMetaJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SoundstripeLinksMeta>() {
    private val options: JsonReader.Options = JsonReader.Options.of("total_count")

    /**
     * The boxed Int type lets a JSON null read as null. A non-integer number such as 2.5 is
     * rejected by the reader.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
        emptySet(), "count")

    /**
     * 42 = 21 + 20 for "SoundstripeLinksMeta" + 1.
     */
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("SoundstripeLinksMeta").append(')')
    }

    override fun fromJson(reader: JsonReader): SoundstripeLinksMeta {
        var count: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Null is accepted as is. If the key repeats, the last value wins.
                0 -> count = nullableIntAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SoundstripeLinksMeta(
                count = count
        )
    }

    override fun toJson(writer: JsonWriter, value_: SoundstripeLinksMeta?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("total_count")
        // count is written under "total_count", the same name fromJson reads, so a round trip
        // keeps the value.
        nullableIntAdapter.toJson(writer, value_.count)
        writer.endObject()
    }
}
