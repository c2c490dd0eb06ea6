/*
 * Converts RemoteEffect to and from JSON with Moshi, mapping the JSON keys URL, Preview, ETag and
 * type to the Kotlin properties. Reading walks the object once, picks each field by its index in
 * the options table and skips unknown keys. The required url is checked both for an explicit null
 * and for absence. Writing emits all four keys in a fixed order.
 */
package com.fenriro.sdk.arcloud.data.source.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RemoteEffectJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteEffect>() {
    /**
     * The order here sets the indexes 0 to 3 matched in fromJson, so reordering these names would
     * swap fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("URL", "Preview", "ETag", "type")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "url")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
            emptySet(), "arType")

    override fun toString(): String = buildString(34) {
            append("GeneratedJsonAdapter(").append("RemoteEffect").append(')') }

    override fun fromJson(reader: JsonReader): RemoteEffect {
        var url: String? = null
        var preview: String? = null
        var eTag: String? = null
        var arType: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for URL fails at this point, before the rest of the
                    // object is read.
                    url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "URL",
                            reader)
                }
                1 -> preview = nullableStringAdapter.fromJson(reader)

                2 -> eTag = nullableStringAdapter.fromJson(reader)

                3 -> arType = nullableStringAdapter.fromJson(reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A document with no URL key throws here, after the whole object has been consumed.
        return RemoteEffect(
                url = url ?: throw Util.missingProperty("url", "URL", reader),
                preview = preview,
                eTag = eTag,
                arType = arType)
    }

    override fun toJson(writer: JsonWriter, value_: RemoteEffect?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("URL")
        stringAdapter.toJson(writer, value_.url)
        writer.name("Preview")
        stringAdapter.toJson(writer, value_.preview)
        writer.name("ETag")
        stringAdapter.toJson(writer, value_.eTag)
        writer.name("type")
        // arType may be null, and the nullable adapter writes it as a JSON null.
        nullableStringAdapter.toJson(writer, value_.arType)
        writer.endObject()
    }
}
