/*
 * Converts GetPlayMusicResponse to and from JSON, where both data and error are optional. fromJson
 * takes each field from its key when present and otherwise leaves it null. It never throws for an
 * absent or null value. toJson writes both keys back.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class GetPlayMusicResponseJsonAdapter(moshi: Moshi) : JsonAdapter<GetPlayMusicResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data", "error")

    private val nullableDataAdapter: JsonAdapter<Data?> = moshi.adapter(Data::class.java,
        emptySet(), "data")

    private val nullableErrorAdapter: JsonAdapter<Error?> = moshi.adapter(Error::class.java,
        emptySet(), "error")

    public override fun toString(): String = "GeneratedJsonAdapter(" +
        "GetPlayMusicResponse" + ")"

    public override fun fromJson(reader: JsonReader): GetPlayMusicResponse {
        var data: Data? = null
        var error: Error? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Unlike the request adapters, this accepts a JSON null or a missing key, so data
                // and error can both be null, or both be set, at once.
                0 -> data = nullableDataAdapter.fromJson(reader)

                1 -> error = nullableErrorAdapter.fromJson(reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return GetPlayMusicResponse(
            data = data,
            error = error
        )
    }

    public override fun toJson(writer: JsonWriter, value_: GetPlayMusicResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Whether a null field appears in the output as a JSON null or is dropped follows the
        // writer's serializeNulls setting.
        writer.name("data")
        nullableDataAdapter.toJson(writer, value_.data)
        writer.name("error")
        nullableErrorAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
