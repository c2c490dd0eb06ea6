/*
 * Converts GetPATRequest.RequestPATParams to and from a JSON object keyed custom_id, license and
 * token. fromJson reads each key into a local variable and builds the object only after the whole
 * JSON object is consumed. toJson writes the three keys in a fixed order through one shared String
 * adapter. All three keys are required, and none may be JSON null.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class GetPATRequest_RequestPATParamsJsonAdapter(moshi: Moshi) :
    JsonAdapter<GetPATRequest.RequestPATParams>() {
    /**
     * selectName returns the position of a key in this list, so this order must match the 0, 1 and
     * 2 branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("custom_id", "license", "token")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "customId")

    public override fun toString(): String = "GeneratedJsonAdapter(" +
        "GetPATRequest.RequestPATParams" + ")"

    public override fun fromJson(reader: JsonReader): GetPATRequest.RequestPATParams {
        var customId: String? = null
        var license: String? = null
        var token: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for the key throws at once; if the key appears twice, the later
                // value replaces the earlier one.
                0 -> customId = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("customId", "custom_id", reader)

                1 -> license = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("license", "license", reader)

                2 -> token = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("token", "token", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // An unrecognised key such as "extra" makes selectName return -1; skipping
                    // both its name and its value leaves the reader at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local null, which throws missingProperty here; a
        // missing key is therefore only detected after the whole object has been read.
        return GetPATRequest.RequestPATParams(
            customId = customId ?: throw Util.missingProperty("customId", "custom_id", reader),
            license = license ?: throw Util.missingProperty("license", "license", reader),
            token = token ?: throw Util.missingProperty("token", "token", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: GetPATRequest.RequestPATParams?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("custom_id")
        stringAdapter.toJson(writer, value_.customId)
        writer.name("license")
        stringAdapter.toJson(writer, value_.license)
        writer.name("token")
        stringAdapter.toJson(writer, value_.token)
        writer.endObject()
    }
}
