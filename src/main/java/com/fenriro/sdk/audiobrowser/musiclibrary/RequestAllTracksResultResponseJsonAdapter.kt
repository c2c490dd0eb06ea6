/*
 * Unwraps and rewraps RequestAllTracksResponse under a single "result" key, handing the inner
 * object to the adapter Moshi supplies for that type. fromJson skips unknown keys. It throws
 * unexpectedNull when "result" is an explicit null and missingProperty when the key is absent.
 * toJson writes the one key and rejects a null value.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RequestAllTracksResultResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RequestAllTracksResultResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("result")

    private val requestAllTracksResponseAdapter: JsonAdapter<RequestAllTracksResponse> =
        moshi.adapter<RequestAllTracksResponse>(RequestAllTracksResponse::class.java, emptySet(), "result")

    override fun toString(): String {
        return "GeneratedJsonAdapter(RequestAllTracksResultResponse)"
    }

    override fun fromJson(reader: JsonReader): RequestAllTracksResultResponse {
        var result: RequestAllTracksResponse? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Explicit null is rejected here; the inner adapter decides what fields the nested
                // object needs.
                0 -> result = requestAllTracksResponseAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("result", "result", reader)

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Checked after endObject, so extra keys after a missing "result" are still consumed
        // first.
        return RequestAllTracksResultResponse(
                result = result ?: throw Util.missingProperty("result", "result", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: RequestAllTracksResultResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("result")
        requestAllTracksResponseAdapter.toJson(writer, value.result)
        writer.endObject()
    }
}
