/*
 * Converts FeedFmResponse to and from JSON with Moshi. fromJson reads one object and matches each
 * key by its position in options. It passes each value to one of four list adapters, which are
 * built once when this adapter is created. Unknown keys are skipped. Only after the whole object
 * is read does it check that all six fields arrived, so a missing key fails at the end while an
 * explicit null fails at once. toJson writes the same six keys in a fixed order.
 */
package com.fenriro.sdk.audiobrowser.feedfm

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class FeedFmResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FeedFmResponse>() {
  /**
   * The positions here must match the when branches in fromJson: tracks is 0 and artists is 5.
   * Reordering one side without the other would put values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("tracks", "popular_tracks",
      "moods", "genres", "styles", "artists")

  private val listOfFeedFmTrackAdapter: JsonAdapter<List<FeedFmTrack>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, FeedFmTrack::class.java),
      emptySet(), "tracks")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "popularTracks")

  /**
   * Shared by moods, genres and styles, because all three decode to List<Category>.
   */
  private val listOfCategoryAdapter: JsonAdapter<List<Category>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Category::class.java), emptySet(),
      "moods")

  private val listOfArtistAdapter: JsonAdapter<List<Artist>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Artist::class.java), emptySet(),
      "artists")

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("FeedFmResponse").append(')')
    }

  override fun fromJson(reader: JsonReader): FeedFmResponse {
    var tracks: List<FeedFmTrack>? = null
    var popularTracks: List<String>? = null
    var moods: List<Category>? = null
    var genres: List<Category>? = null
    var styles: List<Category>? = null
    var artists: List<Artist>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for a known key throws here straight away instead of leaving the local
        // unset.
        0 -> tracks = listOfFeedFmTrackAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("tracks", "tracks", reader)
        1 -> popularTracks = listOfStringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("popularTracks", "popular_tracks", reader)
        2 -> moods = listOfCategoryAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("moods", "moods", reader)
        3 -> genres = listOfCategoryAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("genres", "genres", reader)
        4 -> styles = listOfCategoryAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("styles", "styles", reader)
        5 -> artists = listOfArtistAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("artists", "artists", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue discards the whole value, including any nested arrays or objects, so the
          // loop resumes at the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key missing from the input leaves its local null, and missingProperty reports it. If a key
    // appears twice, the later value overwrites the earlier one.
    return FeedFmResponse(
        tracks = tracks ?: throw Util.missingProperty("tracks", "tracks", reader),
        popularTracks = popularTracks ?: throw Util.missingProperty("popularTracks",
            "popular_tracks", reader),
        moods = moods ?: throw Util.missingProperty("moods", "moods", reader),
        genres = genres ?: throw Util.missingProperty("genres", "genres", reader),
        styles = styles ?: throw Util.missingProperty("styles", "styles", reader),
        artists = artists ?: throw Util.missingProperty("artists", "artists", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: FeedFmResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("tracks")
    listOfFeedFmTrackAdapter.toJson(writer, value_.tracks)
    writer.name("popular_tracks")
    listOfStringAdapter.toJson(writer, value_.popularTracks)
    writer.name("moods")
    listOfCategoryAdapter.toJson(writer, value_.moods)
    writer.name("genres")
    listOfCategoryAdapter.toJson(writer, value_.genres)
    writer.name("styles")
    listOfCategoryAdapter.toJson(writer, value_.styles)
    writer.name("artists")
    listOfArtistAdapter.toJson(writer, value_.artists)
    writer.endObject()
  }
}
