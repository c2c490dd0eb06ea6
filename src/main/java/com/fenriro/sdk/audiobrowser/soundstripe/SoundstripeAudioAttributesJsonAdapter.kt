/*
 * Converts SoundstripeAudioAttributes to and from a JSON object with Moshi. fromJson walks the
 * object's keys once, matches each against the options table, hands the value to the sub-adapter
 * for that field's type, and then builds the object from whatever it saw. toJson writes all seven
 * keys in a fixed order. Null values are passed to the sub-adapters, and the writer's null setting
 * decides whether they appear. A single string adapter serves description, song_id, image and
 * name.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SoundstripeAudioAttributesJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SoundstripeAudioAttributes>() {
    /**
     * Key order here fixes the indices that selectName returns: description is 0 and name is 6,
     * matching the when branches in fromJson. Reordering this list without changing those branches
     * would send values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("description", "duration",
        "instrumental", "song_id", "versions", "image", "name")

    /**
     * Shared by all four string fields, not only description.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "description")

    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.java,
        emptySet(), "duration")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.java,
        emptySet(), "instrumental")

    private val nullableSoundstripeAudioVersionsAdapter: JsonAdapter<SoundstripeAudioVersions?> =
        moshi.adapter(SoundstripeAudioVersions::class.java, emptySet(), "versions")

    public override fun toString(): String = buildString(48) {
            append("GeneratedJsonAdapter(").append("SoundstripeAudioAttributes").append(')') }

    /**
     * Every field is nullable, so a missing key or an explicit null just leaves that field null
     * and never fails. If a key repeats, the last value wins. For example, two "name" entries
     * yield the second one.
     */
    public override fun fromJson(reader: JsonReader): SoundstripeAudioAttributes {
        reader.beginObject()
        var description__ : String? = null
        var duration__ : Double? = null
        var instrumental__ : Boolean? = null
        var songId__ : String? = null
        var versions__ : SoundstripeAudioVersions? = null
        var image__ : String? = null
        var name__ : String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 ->
                    description__ = nullableStringAdapter.fromJson(reader)

                1 ->
                    duration__ = nullableDoubleAdapter.fromJson(reader)

                2 ->
                    instrumental__ = nullableBooleanAdapter.fromJson(reader)

                3 ->
                    songId__ = nullableStringAdapter.fromJson(reader)

                4 ->
                    versions__ = nullableSoundstripeAudioVersionsAdapter.fromJson(reader)

                5 ->
                    image__ = nullableStringAdapter.fromJson(reader)

                6 ->
                    name__ = nullableStringAdapter.fromJson(reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and its whole value, including nested objects, keeps
                    // the reader positioned on the next key. Extra fields from the server are
                    // therefore ignored rather than causing an error.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Fields whose keys never appeared are passed as null here.
        return SoundstripeAudioAttributes(
            description = description__,
            duration = duration__,
            instrumental = instrumental__,
            songId = songId__,
            versions = versions__,
            image = image__,
            name = name__
        )
    }

    public override fun toJson(writer: JsonWriter, value_: SoundstripeAudioAttributes?) {
        // Only non-null input is accepted. A caller who needs to write JSON null must go through
        // the nullSafe() wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as the options table, and song_id keeps its
        // snake_case JSON name.
        writer.beginObject()
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("duration")
        nullableDoubleAdapter.toJson(writer, value_.duration)
        writer.name("instrumental")
        nullableBooleanAdapter.toJson(writer, value_.instrumental)
        writer.name("song_id")
        nullableStringAdapter.toJson(writer, value_.songId)
        writer.name("versions")
        nullableSoundstripeAudioVersionsAdapter.toJson(writer, value_.versions)
        writer.name("image")
        nullableStringAdapter.toJson(writer, value_.image)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.endObject()
    }
}
