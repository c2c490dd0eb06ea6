/*
 * Converts GetPlayMusicRequestParams to and from a JSON object with keys method and params.
 * fromJson records in a bitmask whether the defaulted method key appeared. When it did, the class
 * is built directly; when it did not, a cached reflected constructor is called with the mask so
 * that the declared default applies. toJson always writes both keys.
 */
package com.fenriro.sdk.audiobrowser.mubert

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class GetPlayMusicRequestParamsJsonAdapter(moshi: Moshi) :
    JsonAdapter<GetPlayMusicRequestParams>() {
    private val options: JsonReader.Options = JsonReader.Options.of("method", "params")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "method")

    private val baseParamsAdapter: JsonAdapter<BaseParams> = moshi.adapter(BaseParams::class.java,
        emptySet(), "params")

    /**
     * Caches the reflected constructor across calls; concurrent first calls may each look it up,
     * and each finds the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<GetPlayMusicRequestParams>? = null

    public override fun toString(): String = "GeneratedJsonAdapter(" +
        "GetPlayMusicRequestParams" + ")"

    public override fun fromJson(reader: JsonReader): GetPlayMusicRequestParams {
        var method: String? = null
        var params: BaseParams? = null
        // Starts with every bit set; bit 0 stands for method and is cleared when that key is read,
        // so a bit left set means "use the default".
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    method = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("method", "method", reader)
                    // Mark the defaulted "method" parameter as present
                    mask = mask and 0xfffffffe.toInt()
                }

                // params has no default, so a JSON null throws here, and an absent key throws
                // missingProperty when the object is built.
                1 -> params = baseParamsAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("params", "params", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The mask equals this value only when bit 0 was cleared, which happens only after a
        // non-null method was assigned, so the cast below never meets null.
        if (mask == 0xfffffffe.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return GetPlayMusicRequestParams(
                method = method as String,
                params = params ?: throw Util.missingProperty("params", "params", reader)
            )
        }
        // Reflectively invoke the synthetic defaults constructor
        @Suppress("UNCHECKED_CAST")
        val localConstructor: Constructor<GetPlayMusicRequestParams> = this.constructorRef ?:
                GetPlayMusicRequestParams::class.java.getDeclaredConstructor(String::class.java,
                BaseParams::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
        // Example: {"params":{...}} leaves mask at -1, so method is passed as null with bit 0 set
        // and the constructor substitutes "GetPlayMusic"; the trailing null fills the marker
        // parameter.
        return localConstructor.newInstance(
            method,
            params ?: throw Util.missingProperty("params", "params", reader),
            mask,
            null
        )
    }

    public override fun toJson(writer: JsonWriter, value_: GetPlayMusicRequestParams?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("method")
        stringAdapter.toJson(writer, value_.method)
        writer.name("params")
        baseParamsAdapter.toJson(writer, value_.params)
        writer.endObject()
    }
}
