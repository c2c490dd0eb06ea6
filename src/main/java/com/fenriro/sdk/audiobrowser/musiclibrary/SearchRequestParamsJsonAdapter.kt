/*
 * Converts SearchRequestParams to and from a JSON object with two required keys, page and title.
 * fromJson reads keys in any order, delegates page to a PageParams adapter and title to a String
 * adapter, and skips unknown keys. After the object ends it throws missingProperty if either key
 * was absent. toJson writes page and then title with the same adapters.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.io.IOException

class SearchRequestParamsJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SearchRequestParams>() {

    private val options: Options =
        Options.of("page", "title")

    private val pageParamsAdapter: JsonAdapter<PageParams> =
        moshi.adapter(PageParams::class.java, emptySet(), "page")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "title")

    /**
     * 41 is 21 for the prefix, plus 19 for the type name, plus 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("SearchRequestParams").append(')')
    }

    override fun fromJson(reader: JsonReader): SearchRequestParams {
        var page: PageParams? = null
        var title: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for either key throws unexpectedNull at once instead of waiting for
                // the missing-property check.
                0 -> page = pageParamsAdapter.fromJson(reader) ?: throw unexpectedNull("page", "page", reader)
                1 -> title = stringAdapter.fromJson(reader) ?: throw unexpectedNull("title", "title", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SearchRequestParams(
            page = page ?: throw missingProperty("page", "page", reader),
            title = title ?: throw missingProperty("title", "title", reader),
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: SearchRequestParams?) {
        // Null input is rejected here, so a nullSafe wrapper around this adapter is what handles a
        // null value.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("page")
        pageParamsAdapter.toJson(writer, value_.page)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.endObject()
    }
}
