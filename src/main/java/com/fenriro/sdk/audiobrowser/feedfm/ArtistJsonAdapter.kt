/*
 * Converts Artist objects to and from JSON objects with the keys name, imageUrl, id and others,
 * passing each value to an adapter taken from the given Moshi instance. Reading puts each known
 * key into a nullable local, skips unknown keys, and builds the Artist only after the whole object
 * has been read. Writing always emits all four keys in the same fixed order.
 */
package com.fenriro.sdk.audiobrowser.feedfm

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import kotlin.collections.emptySet

internal class ArtistJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Artist>() {

    /**
     * selectName returns an index into this list, so the cases 0 to 3 in fromJson must stay in
     * step with the order name, imageUrl, id, others.
     */
    private val options = JsonReader.Options.of("name", "imageUrl", "id", "others")

    /**
     * One String adapter serves both name and imageUrl.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "others")

    override fun toString(): String {
        return buildString(28) {
            append("GeneratedJsonAdapter(").append("Artist").append(')')
        }
    }

    /**
     * A key whose value is JSON null throws unexpectedNull straight away, while a key that never
     * appears throws missingProperty only after endObject; if a key repeats, its last value wins.
     */
    override fun fromJson(reader: JsonReader): Artist {
        var name: String? = null
        var imageUrl: String? = null
        var id: Int? = null
        var others: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> name =
                    stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                        "name",
                        "name",
                        reader
                    )

                1 -> imageUrl =
                    stringAdapter.fromJson(reader)
                        ?: throw unexpectedNull("imageUrl", "imageUrl", reader)

                2 -> id = intAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "id",
                    "id",
                    reader
                )

                3 -> others =
                    booleanAdapter.fromJson(reader) ?: throw unexpectedNull(
                        "others",
                        "others",
                        reader
                    )

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName drops the key and skipValue drops its whole value, including any
                    // nested array or object, so extra fields in the input do not cause a failure.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Artist(
            name = name ?: throw missingProperty("name", "name", reader),
            imageUrl = imageUrl ?: throw missingProperty("imageUrl", "imageUrl", reader),
            id = id ?: throw missingProperty("id", "id", reader),
            others = others ?: throw missingProperty("others", "others", reader)
        )
    }

    /**
     * A null Artist is rejected rather than written as JSON null; an adapter wrapped with nullSafe
     * writes null in that case.
     */
    override fun toJson(writer: JsonWriter, value_: Artist?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("imageUrl")
        stringAdapter.toJson(writer, value_.imageUrl)
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("others")
        booleanAdapter.toJson(writer, value_.others)
        writer.endObject()
    }
}
