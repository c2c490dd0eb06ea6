/*
 * Reads and writes RemoteEffectsResponse as a JSON object with a single effects array. Each
 * element is handed to the RemoteEffect adapter that Moshi finds for List<RemoteEffect>. Unknown
 * keys are skipped while reading.
 */
package com.fenriro.sdk.arcloud.data.source.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RemoteEffectsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteEffectsResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("effects")

    /**
     * The list type is built as a parameterized type so that Moshi resolves the element adapter
     * for RemoteEffect. The last argument names the property in error messages.
     */
    private val listOfRemoteEffectAdapter: JsonAdapter<List<RemoteEffect>> = moshi.adapter<List<RemoteEffect>>(Types.newParameterizedType(List::class.java, RemoteEffect::class.java),
            emptySet(), "effects")

    override fun toString(): String = buildString(43) {
            append("GeneratedJsonAdapter(").append("RemoteEffectsResponse").append(')') }

    override fun fromJson(reader: JsonReader): RemoteEffectsResponse {
        var effects: List<RemoteEffect>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // If effects appears twice, the later value wins, because each match
                    // overwrites the variable.
                    effects = listOfRemoteEffectAdapter.fromJson(reader) ?: throw Util.unexpectedNull("effects",
                            "effects", reader)
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole nested value, so unknown objects or arrays are
                    // passed over intact.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RemoteEffectsResponse(
                effects = effects ?: throw Util.missingProperty("effects", "effects", reader))
    }

    override fun toJson(writer: JsonWriter, value_: RemoteEffectsResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("effects")
        listOfRemoteEffectAdapter.toJson(writer, value_.effects)
        writer.endObject()
    }
}
