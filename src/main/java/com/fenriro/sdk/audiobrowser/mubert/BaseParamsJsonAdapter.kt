/*
 * Moshi adapter that maps BaseParams to a one-key JSON object whose key pat holds mubertPAT.
 * fromJson skips unknown keys and fails if pat is null or absent, and toJson writes only pat.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class BaseParamsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BaseParams>() {
    private val options: JsonReader.Options = JsonReader.Options.of("pat")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "mubertPAT")

    /**
     * Error messages name both the property mubertPAT and its JSON key pat. For example, an object
     * without pat fails at the return, after endObject has already consumed the closing brace.
     */
    override fun fromJson(reader: JsonReader): BaseParams {
        var mubertPAT: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    mubertPAT = stringAdapter.fromJson(reader)
                    if (mubertPAT == null) {
                        throw Util.unexpectedNull("mubertPAT", "pat", reader)
                    }
                }
            }
        }
        reader.endObject()
        return BaseParams(
                mubertPAT = mubertPAT ?: throw Util.missingProperty("mubertPAT", "pat", reader)
        )
    }

    /**
     * A null value throws instead of producing JSON null; wrap the adapter with nullSafe() when
     * null must be written.
     */
    override fun toJson(writer: JsonWriter, value_: BaseParams?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("pat")
        stringAdapter.toJson(writer, value_.mubertPAT)
        writer.endObject()
    }

    /**
     * Capacity 32 equals the result length: 21 for "GeneratedJsonAdapter(", plus 10 for
     * BaseParams, plus 1 for the parenthesis.
     */
    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("BaseParams").append(')') }
}
