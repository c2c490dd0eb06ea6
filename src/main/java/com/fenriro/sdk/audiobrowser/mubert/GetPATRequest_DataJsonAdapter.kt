/*
 * Converts GetPATRequest.Data to and from JSON objects with the keys code, text and pat, each a
 * required non-null string. fromJson accepts the keys in any order and skips unknown ones. It
 * builds Data only after the object closes, so it can report which key was absent. toJson writes
 * the three keys in fixed order. One String adapter obtained from the Moshi instance serves all
 * three fields.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.fenriro.sdk.audiobrowser.mubert.GetPATRequest.Data
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class GetPATRequest_DataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Data>() {
    /**
     * The position in this list is what selectName returns below: 0 for code, 1 for text, 2 for
     * pat, and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("code", "text", "pat")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "code")

    override fun fromJson(reader: JsonReader): Data {
        var code: String? = null
        var text: String? = null
        var pat: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null fails here at once with unexpectedNull, while an absent
                // key fails later with missingProperty. If a key repeats, the last value wins.
                0 -> code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code", reader)
                1 -> text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text", reader)
                2 -> pat = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pat", "pat", reader)
            }
        }
        reader.endObject()
        return Data(
            code = code ?: throw Util.missingProperty("code", "code", reader),
            text = text ?: throw Util.missingProperty("text", "text", reader),
            pat = pat ?: throw Util.missingProperty("pat", "pat", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: Data?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        stringAdapter.toJson(writer, value_.code)
        writer.name("text")
        stringAdapter.toJson(writer, value_.text)
        writer.name("pat")
        stringAdapter.toJson(writer, value_.pat)
        writer.endObject()
    }

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("GetPATRequest.Data").append(')')
    }
}
