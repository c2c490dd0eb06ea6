/*
 * Reads and writes SoundstripeAudioVersions JSON. It requires mp3 to be a non-null string, while
 * wav may be null or absent. fromJson collects both keys and then fails if mp3 never arrived;
 * toJson writes mp3 and then wav.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SoundstripeAudioVersionsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SoundstripeAudioVersions>() {
    /**
     * The key order sets selectName's indices: mp3 is 0 and wav is 1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("mp3", "wav")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "mp3")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "wav")

    public override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("SoundstripeAudioVersions").append(')') }

    public override fun fromJson(reader: JsonReader): SoundstripeAudioVersions {
        reader.beginObject()
        var mp3__ : String? = null
        var wav__ : String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null for mp3 fails at once through unexpectedNull, which names the
                // field and the reader's path.
                0 ->
                    mp3__ = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mp3", "mp3",
                        reader)

                1 ->
                    wav__ = nullableStringAdapter.fromJson(reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are consumed together with their values, so the keys that
                    // follow still parse.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing mp3 key reaches this point as null and fails through missingProperty. If mp3
        // appears twice, the last value is kept.
        return SoundstripeAudioVersions(
            mp3 = mp3__ ?: throw Util.missingProperty("mp3", "mp3", reader),
            wav = wav__
        )
    }

    /**
     * Only non-null input is accepted; null must be handled by the nullSafe() wrapper.
     */
    public override fun toJson(writer: JsonWriter, value_: SoundstripeAudioVersions?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("mp3")
        stringAdapter.toJson(writer, value_.mp3)
        writer.name("wav")
        nullableStringAdapter.toJson(writer, value_.wav)
        writer.endObject()
    }
}
