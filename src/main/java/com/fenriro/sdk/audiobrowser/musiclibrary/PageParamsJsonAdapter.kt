/*
 * Converts PageParams to and from a JSON object with keys "number" and "size", reading both
 * through one shared Int adapter. fromJson collects the fields and keeps a bit mask that records
 * whether "size" was present. When it was, the primary constructor is called directly; otherwise a
 * reflective defaults constructor, cached in a volatile field, receives the mask so PageParams
 * supplies its own default for size. toJson writes both keys in a fixed order.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PageParamsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PageParams>() {
    /**
     * Written once lazily; two threads that both see null each look up the same constructor, and
     * either result works.
     */
    @Volatile
    private var constructorRef: Constructor<PageParams>? = null

    /**
     * Indexes 0 and 1 returned by selectName map to the branches in fromJson, so this key order
     * must match them.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("number", "size")

    /**
     * An explicit JSON null for either field reaches the unexpectedNull throws below instead of
     * becoming null.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "pageNumber")

    override fun toString(): String {
        return "GeneratedJsonAdapter(PageParams)"
    }

    override fun fromJson(reader: JsonReader): PageParams {
        var pageNumber: Int? = null
        // Placeholder only: when "size" is absent the mask tells the defaults constructor to
        // ignore this 0.
        var size: Int = 0
        // Bit 1 is cleared once "size" is read; a set bit tells the defaults constructor to use the default value
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> pageNumber = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pageNumber", "number", reader)

                1 -> {
                    size = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("size", "size", reader)
                    mask = mask and (1 shl 1).inv()
                }

                -1 -> {
                    // Keys other than "number" and "size" are skipped with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 with bit 1 cleared is -3, so this branch runs only when "size" was read; "number" is
        // still required either way.
        if (mask == -3) {
            return PageParams(
                    pageNumber = pageNumber ?: throw Util.missingProperty("pageNumber", "number", reader),
                    size = size
            )
        }
        // Looks up the four-argument constructor: page number, size, mask and marker.
        val localConstructor: Constructor<PageParams> = this.constructorRef
            ?: PageParams::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // With mask still -1 the set bit 1 makes PageParams use its default size; the trailing
        // null fills the marker parameter.
        return localConstructor.newInstance(
            pageNumber ?: throw Util.missingProperty("pageNumber", "number", reader),
            size,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: PageParams?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("number")
        intAdapter.toJson(writer, value.pageNumber)
        writer.name("size")
        intAdapter.toJson(writer, value.size)
        writer.endObject()
    }
}
