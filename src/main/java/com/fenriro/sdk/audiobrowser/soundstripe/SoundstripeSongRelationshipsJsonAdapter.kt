/*
 * Converts SoundstripeSongRelationships to and from a JSON object with the keys "artists" and
 * "audio_files", sending both values through one SoundstripeSongRelationshipData adapter taken
 * from the Moshi instance at construction. Reading gathers each field into a nullable local and
 * builds the object only after the closing brace, so key order in the input does not matter.
 * Writing always emits both keys in a fixed order.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SoundstripeSongRelationshipsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SoundstripeSongRelationships>() {
    /**
     * selectName returns the position in this list, so index 0 must stay "artists" and 1
     * "audio_files" to match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("artists", "audio_files")

    /**
     * Both relationship fields have the same type, so one adapter serves both keys.
     */
    private val soundstripeSongRelationshipDataAdapter:
            JsonAdapter<SoundstripeSongRelationshipData> = moshi.adapter(SoundstripeSongRelationshipData::class.java,
            emptySet(), "artists")

    override fun toString(): String = "GeneratedJsonAdapter(SoundstripeSongRelationships)"

    override fun fromJson(reader: JsonReader): SoundstripeSongRelationships {
        var artists: SoundstripeSongRelationshipData? = null
        var audioFiles: SoundstripeSongRelationshipData? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, and an explicit JSON null fails at
            // once, naming both the Kotlin property and the JSON key.
            when (reader.selectName(options)) {
                0 -> artists = soundstripeSongRelationshipDataAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("artists", "artists", reader)
                1 -> audioFiles = soundstripeSongRelationshipDataAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("audioFiles", "audio_files", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName leaves an unmatched name unread, so skipName has to run before
                    // skipValue discards that key's value.
                    reader.skipValue()
                }
            }
        }
        // Absent keys are caught only after the object closes: for {} the whole object is read,
        // then missingProperty fails on artists first.
        reader.endObject()
        return SoundstripeSongRelationships(
                artists = artists ?: throw Util.missingProperty("artists", "artists", reader),
                audioFiles = audioFiles ?: throw Util.missingProperty("audioFiles", "audio_files", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: SoundstripeSongRelationships?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("artists")
        soundstripeSongRelationshipDataAdapter.toJson(writer, value_.artists)
        writer.name("audio_files")
        soundstripeSongRelationshipDataAdapter.toJson(writer, value_.audioFiles)
        writer.endObject()
    }
}
