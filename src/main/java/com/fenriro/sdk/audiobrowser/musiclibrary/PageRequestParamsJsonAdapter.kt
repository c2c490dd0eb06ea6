/*
 * Reads and writes PageRequestParams as an object with a single "page" key, handing the nested
 * object to the PageParams adapter obtained from Moshi. Unknown keys are skipped, and "page" must
 * be present and non-null.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PageRequestParamsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PageRequestParams>() {
    private val options: JsonReader.Options = JsonReader.Options.of("page")

    private val pageParamsAdapter: JsonAdapter<PageParams> =
        moshi.adapter<PageParams>(PageParams::class.java, emptySet(), "page")

    override fun toString(): String {
        return "GeneratedJsonAdapter(PageRequestParams)"
    }

    override fun fromJson(reader: JsonReader): PageRequestParams {
        var page: PageParams? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null throws here, while an absent key leaves page null and fails
                // after endObject.
                0 -> page = pageParamsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("page", "page", reader)

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Runs after endObject, so a missing "page" is reported only once the whole object has
        // been read.
        return PageRequestParams(
                page = page ?: throw Util.missingProperty("page", "page", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: PageRequestParams?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("page")
        pageParamsAdapter.toJson(writer, value.page)
        writer.endObject()
    }
}
