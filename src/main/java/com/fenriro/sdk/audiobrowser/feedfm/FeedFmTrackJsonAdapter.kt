/*
 * Converts a FeedFmTrack to and from a JSON object with Moshi, one key per property. fromJson
 * reads the object once. It routes each key through the options table to one of four shared
 * delegate adapters and keeps the values in local variables. Only after the closing brace does it
 * check that every property except artistId appeared, and then it builds the track. toJson writes
 * the same ten keys in the same order, and unknown keys are skipped on input.
 */
package com.fenriro.sdk.audiobrowser.feedfm

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class FeedFmTrackJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FeedFmTrack>() {
    /**
     * The order of the keys fixes the indices that selectName returns: id is 0 through styles at
     * 9, matching the branches in fromJson, so inserting or reordering a key means renumbering
     * those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "title",
            "subtitle", "artistId", "downloadUrl", "imageUrl", "duration", "genre", "moods",
            "styles")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "id")

    /**
     * Built from the boxed Integer class so that artistId can come out as null instead of failing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "artistId")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
            emptySet(), "duration")

    /**
     * Shared by genre, moods and styles, just as stringAdapter is shared by all five string
     * properties.
     */
    private val listOfIntAdapter: JsonAdapter<List<Int>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(),
            "genre")

    /**
     * A key present with an explicit JSON null throws unexpectedNull at once, while a required key
     * that never appears throws missingProperty only after endObject. If a key repeats, the later
     * value replaces the earlier one.
     */
    override fun fromJson(reader: JsonReader): FeedFmTrack {
        // Every local starts null, so null still means "not seen" once the object ends.
        var id: String? = null
        var title: String? = null
        var subtitle: String? = null
        var artistId: Int? = null
        var downloadUrl: String? = null
        var imageUrl: String? = null
        var duration: Long? = null
        var genre: List<Int>? = null
        var moods: List<Int>? = null
        var styles: List<Int>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                1 -> {
                    title = stringAdapter.fromJson(reader)
                    if (title == null) {
                        throw Util.unexpectedNull("title", "title", reader)
                    }
                }
                2 -> {
                    subtitle = stringAdapter.fromJson(reader)
                    if (subtitle == null) {
                        throw Util.unexpectedNull("subtitle", "subtitle", reader)
                    }
                }
                // The one optional property: absent or explicit JSON null both leave artistId null
                // without error.
                3 -> artistId = nullableIntAdapter.fromJson(reader)
                4 -> {
                    downloadUrl = stringAdapter.fromJson(reader)
                    if (downloadUrl == null) {
                        throw Util.unexpectedNull("downloadUrl", "downloadUrl", reader)
                    }
                }
                5 -> {
                    imageUrl = stringAdapter.fromJson(reader)
                    if (imageUrl == null) {
                        throw Util.unexpectedNull("imageUrl", "imageUrl", reader)
                    }
                }
                6 -> {
                    duration = longAdapter.fromJson(reader)
                    if (duration == null) {
                        throw Util.unexpectedNull("duration", "duration", reader)
                    }
                }
                7 -> {
                    genre = listOfIntAdapter.fromJson(reader)
                    if (genre == null) {
                        throw Util.unexpectedNull("genre", "genre", reader)
                    }
                }
                8 -> {
                    moods = listOfIntAdapter.fromJson(reader)
                    if (moods == null) {
                        throw Util.unexpectedNull("moods", "moods", reader)
                    }
                }
                9 -> {
                    styles = listOfIntAdapter.fromJson(reader)
                    if (styles == null) {
                        throw Util.unexpectedNull("styles", "styles", reader)
                    }
                }
            }
        }
        reader.endObject()
        // Each elvis throw fires only for a required key that never appeared; for example
        // {"id":"a"} alone fails on title, the first missing one in constructor order.
        return FeedFmTrack (
                id = id ?: throw Util.missingProperty("id", "id", reader),
                title = title ?: throw Util.missingProperty("title", "title", reader),
                subtitle = subtitle ?: throw Util.missingProperty("subtitle", "subtitle", reader),
                artistId = artistId,
                downloadUrl = downloadUrl ?: throw Util.missingProperty("downloadUrl", "downloadUrl", reader),
                imageUrl = imageUrl ?: throw Util.missingProperty("imageUrl", "imageUrl", reader),
                duration = duration ?: throw Util.missingProperty("duration", "duration", reader),
                genre = genre ?: throw Util.missingProperty("genre", "genre", reader),
                moods = moods ?: throw Util.missingProperty("moods", "moods", reader),
                styles = styles ?: throw Util.missingProperty("styles", "styles", reader)
        )
    }

    /**
     * A null track is rejected rather than written as JSON null; callers who want that must wrap
     * the adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: FeedFmTrack?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("subtitle")
        stringAdapter.toJson(writer, value_.subtitle)
        writer.name("artistId")
        nullableIntAdapter.toJson(writer, value_.artistId)
        writer.name("downloadUrl")
        stringAdapter.toJson(writer, value_.downloadUrl)
        writer.name("imageUrl")
        stringAdapter.toJson(writer, value_.imageUrl)
        writer.name("duration")
        longAdapter.toJson(writer, value_.duration)
        writer.name("genre")
        listOfIntAdapter.toJson(writer, value_.genre)
        writer.name("moods")
        listOfIntAdapter.toJson(writer, value_.moods)
        writer.name("styles")
        listOfIntAdapter.toJson(writer, value_.styles)
        writer.endObject()
    }

    /**
     * Capacity 33 matches the result: 21 characters for "GeneratedJsonAdapter(", plus 11 for
     * FeedFmTrack, plus 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("FeedFmTrack").append(')') }
}
