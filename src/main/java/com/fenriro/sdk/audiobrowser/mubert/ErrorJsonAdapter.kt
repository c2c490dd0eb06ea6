/*
 * Converts an Error to and from a JSON object with the integer key code and the string key text.
 * Keys may come in any order and unknown keys are skipped. A known key that is null or absent
 * makes fromJson throw.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ErrorJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Error>() {
    /**
     * The index order, code then text, must match the when branches 0 and 1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("code", "text")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "code")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "text")

    override fun toString(): String = buildString(27) {
        append("GeneratedJsonAdapter(").append("Error").append(')') }

    override fun fromJson(reader: JsonReader): Error {
        var code: Int? = null
        var text: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit {"code": null} throws here instead of reaching the constructor.
                0 -> code = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("code", "code", reader)
                1 -> text = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("text", "text", reader)
                -1 -> {
                  // Unknown name, skip it.
                  reader.skipName()
                  reader.skipValue()
                }
            }
        }
        reader.endObject()
        // missingProperty checks code before text, so an empty object reports code.
        return Error(
                code = code ?: throw Util.missingProperty("code", "code", reader),
                text = text ?: throw Util.missingProperty("text", "text", reader)
        )
    }

    /**
     * Passing null throws; nullSafe() is the route to writing JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: Error?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        intAdapter.toJson(writer, value_.code)
        writer.name("text")
        stringAdapter.toJson(writer, value_.text)
        writer.endObject()
    }
}
