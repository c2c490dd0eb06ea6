/*
 * Converts GetPatResponse to and from JSON with the optional keys data and error. Both fields use
 * nullable adapters from the Moshi instance. As a result, a missing key and an explicit null both
 * leave the field null, and no missing-property check is made. toJson passes both fields to their
 * adapters even when they are null.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.fenriro.sdk.audiobrowser.mubert.GetPATRequest.Data
import com.fenriro.sdk.audiobrowser.mubert.GetPATRequest.GetPatResponse
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class GetPATRequest_GetPatResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GetPatResponse>() {
    /**
     * selectName returns 0 for data, 1 for error and -1 for any other name, which is then skipped.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data", "error")

    private val nullableDataAdapter: JsonAdapter<Data?> = moshi.adapter(Data::class.java, emptySet(),
        "data")

    private val nullableErrorAdapter: JsonAdapter<Error?> = moshi.adapter(Error::class.java, emptySet(),
        "error")

    override fun fromJson(reader: JsonReader): GetPatResponse {
        var data: Data? = null
        var error: Error? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null comes through as null instead of throwing, unlike the required
                // fields inside Data. A parsed response can therefore hold data, error, both or
                // neither.
                0 -> data = nullableDataAdapter.fromJson(reader)
                1 -> error = nullableErrorAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return GetPatResponse(
            data = data,
            error = error
        )
    }

    override fun toJson(writer: JsonWriter, value_: GetPatResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        nullableDataAdapter.toJson(writer, value_.data)
        writer.name("error")
        nullableErrorAdapter.toJson(writer, value_.error)
        writer.endObject()
    }

    override fun toString(): String = buildString(50) {
        append("GeneratedJsonAdapter(").append("GetPATRequest.GetPatResponse").append(')')
    }
}
