/*
 * Converts a Soundstripe item between a JSON object and SoundstripeItem with Moshi. fromJson
 * streams the object once, matches each key against the options table, holds the values in locals,
 * and builds the item only after endObject. toJson writes the three fields in a fixed order. id,
 * type and attributes are all required, so an explicit null or a missing key throws, while unknown
 * keys are skipped.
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
class SoundstripeItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SoundstripeItem>() {
    /**
     * selectName returns the position in this list: 0 for "id", 1 for "type", 2 for "attributes",
     * and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "type", "attributes")

    /**
     * A single String adapter is used for both id and type.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "id")

    private val soundstripeAudioAttributesAdapter: JsonAdapter<SoundstripeAudioAttributes> =
            moshi.adapter<SoundstripeAudioAttributes>(SoundstripeAudioAttributes::class.java,
            emptySet(), "attributes")

    /**
     * 37 is the exact length of "GeneratedJsonAdapter(SoundstripeItem)": 21 + 15 + 1.
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("SoundstripeItem").append(')')
    }

    override fun fromJson(reader: JsonReader): SoundstripeItem {
        var id: String? = null
        var type: String? = null
        var attributes: SoundstripeAudioAttributes? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null throws here, before the missing-property check, so the
                // error tells null apart from absent. If a key repeats, the later value overwrites
                // the earlier one.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                1 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
                        reader)
                2 -> attributes = soundstripeAudioAttributesAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("attributes", "attributes", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both calls are needed. skipName drops the key and skipValue drops its whole
                    // value, including nested objects.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This is reached only after the closing brace, so a key that never appeared is reported
        // here as missing.
        return SoundstripeItem(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                type = type ?: throw Util.missingProperty("type", "type", reader),
                attributes = attributes ?: throw Util.missingProperty("attributes", "attributes",
                        reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: SoundstripeItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("attributes")
        soundstripeAudioAttributesAdapter.toJson(writer, value_.attributes)
        writer.endObject()
    }
}
