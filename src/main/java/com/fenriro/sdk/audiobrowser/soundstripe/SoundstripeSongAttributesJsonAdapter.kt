/*
 * Converts between SoundstripeSongAttributes and a JSON object with nine keys, using four Moshi
 * adapters, each shared by every property of its type. fromJson fills one local per key and skips
 * unknown keys. It then passes all nine locals to the constructor, so a missing key and a JSON
 * null both leave the property null, and no key is required. toJson passes each property to its
 * adapter in a fixed order, whether or not it is null.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SoundstripeSongAttributesJsonAdapter(moshi: Moshi) :
        JsonAdapter<SoundstripeSongAttributes>() {
    /**
     * The index of each name is the branch it takes in fromJson; for example, playlist_ids is
     * index 6 and goes to playlistIds.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("bpm", "description",
            "energy", "explicit", "key", "lyrics", "playlist_ids", "tags", "title")
    /**
     * javaObjectType asks for the boxed Integer type rather than primitive int, matching the
     * nullable Int property; Boolean below is looked up the same way.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
            moshi.adapter(Int::class.javaObjectType, emptySet(), "bpm")
    /**
     * This one adapter serves description, energy, lyrics and title, even though only description
     * is named at lookup.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "description")
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "explicit")
    /**
     * Moshi's adapter for Any returns whatever JSON is present as maps, lists, strings, doubles,
     * booleans or null, so key, playlistIds and tags keep no fixed shape.
     */
    private val nullableAnyAdapter: JsonAdapter<Any?> =
            moshi.adapter(Any::class.java, emptySet(), "key")

    /**
     * The capacity 47 is 21 characters for the prefix and its parenthesis, 25 for the class name
     * and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("SoundstripeSongAttributes").append(')')
    }

    override fun fromJson(reader: JsonReader): SoundstripeSongAttributes {
        var bpm: Int? = null
        var description: String? = null
        var energy: String? = null
        var explicit: Boolean? = null
        var key: Any? = null
        var lyrics: String? = null
        var playlistIds: Any? = null
        var tags: Any? = null
        var title: String? = null
        reader.beginObject()
        // A repeated key overwrites the earlier value, so the last occurrence wins.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> bpm = nullableIntAdapter.fromJson(reader)
                1 -> description = nullableStringAdapter.fromJson(reader)
                2 -> energy = nullableStringAdapter.fromJson(reader)
                3 -> explicit = nullableBooleanAdapter.fromJson(reader)
                4 -> key = nullableAnyAdapter.fromJson(reader)
                5 -> lyrics = nullableStringAdapter.fromJson(reader)
                6 -> playlistIds = nullableAnyAdapter.fromJson(reader)
                7 -> tags = nullableAnyAdapter.fromJson(reader)
                8 -> title = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // There is no missing-property check here, because every parameter is nullable; an empty
        // object {} yields an instance with all nine properties null.
        return SoundstripeSongAttributes(
                bpm,
                description,
                energy,
                explicit,
                key,
                lyrics,
                playlistIds,
                tags,
                title
        )
    }

    override fun toJson(writer: JsonWriter, value_: SoundstripeSongAttributes?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("bpm")
        nullableIntAdapter.toJson(writer, value_.bpm)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("energy")
        nullableStringAdapter.toJson(writer, value_.energy)
        writer.name("explicit")
        nullableBooleanAdapter.toJson(writer, value_.explicit)
        writer.name("key")
        nullableAnyAdapter.toJson(writer, value_.key)
        writer.name("lyrics")
        nullableStringAdapter.toJson(writer, value_.lyrics)
        writer.name("playlist_ids")
        nullableAnyAdapter.toJson(writer, value_.playlistIds)
        writer.name("tags")
        nullableAnyAdapter.toJson(writer, value_.tags)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.endObject()
    }
}
