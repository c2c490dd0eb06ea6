/*
 * Converts GetPatRequestParams to and from JSON with the keys method and params. params is
 * required, while method may be absent, in which case the class default must apply. To handle
 * that, fromJson records in a bit mask which defaulted fields were read. If any were not read, it
 * calls Kotlin's defaults constructor by reflection, looking that constructor up once and caching
 * it. toJson always writes both keys.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.fenriro.sdk.audiobrowser.mubert.GetPATRequest.GetPatRequestParams
import com.fenriro.sdk.audiobrowser.mubert.GetPATRequest.RequestPATParams
import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class GetPATRequest_GetPatRequestParamsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GetPatRequestParams>() {
    private val options: JsonReader.Options = JsonReader.Options.of("method", "params")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "method")

    private val requestPATParamsAdapter: JsonAdapter<RequestPATParams> =
        moshi.adapter(RequestPATParams::class.java, emptySet(), "params")

    /**
     * Volatile so that a constructor cached by one thread is seen by others. Threads that race may
     * each look it up, which only repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<GetPatRequestParams>? = null

    override fun fromJson(reader: JsonReader): GetPatRequestParams {
        var method: String? = null
        var params: RequestPATParams? = null
        // Bit 0 is cleared once "method" has been read; -2 means no default is needed
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    method = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("method", "method", reader)
                    // Clears bit 0 to record that method was supplied, for example turning -1 (all
                    // bits set) into -2.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> params = requestPATParamsAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("params", "params", reader)
            }
        }
        reader.endObject()
        // When true, method was read, so the cast cannot fail and the direct constructor skips
        // reflection.
        if (mask0 == -2) {
            return GetPatRequestParams(
                method = method as String,
                params = params ?: throw Util.missingProperty("params", "params", reader)
            )
        } else {
            var localConstructor = constructorRef
            if (localConstructor == null) {
                // The signature is the declared parameters plus an Int mask and the marker type.
                // Bit 0 still set in the mask makes the constructor ignore the null method and use
                // REQUEST_GET_MUBERT_PAT.
                localConstructor = GetPatRequestParams::class.java.getDeclaredConstructor(
                    String::class.java, RequestPATParams::class.java, Int::class.javaPrimitiveType!!,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                this.constructorRef = localConstructor
            }
            // params is checked while the arguments are built, so a missing params throws
            // missingProperty before the reflective call runs.
            return localConstructor.newInstance(
                method,
                params ?: throw Util.missingProperty("params", "params", reader),
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: GetPatRequestParams?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("method")
        stringAdapter.toJson(writer, value_.method)
        writer.name("params")
        requestPATParamsAdapter.toJson(writer, value_.params)
        writer.endObject()
    }

    override fun toString(): String = buildString(55) {
        append("GeneratedJsonAdapter(").append("GetPATRequest.GetPatRequestParams").append(')')
    }
}
