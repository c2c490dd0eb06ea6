/*
 * Converts a JSON object with required "data" and "included" keys to and from
 * SoundstripePlaylistSongResponse. Each value is handled by a nested adapter taken once from the
 * Moshi instance at construction. Reading accepts the keys in any order, skips unknown keys, and
 * checks that both keys were present only after the object closes. Writing emits "data" then
 * "included".
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class SoundstripePlaylistSongResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SoundstripePlaylistSongResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("data", "included")

  private val soundstripePlaylistItemAdapter: JsonAdapter<SoundstripePlaylistItem> =
      moshi.adapter(SoundstripePlaylistItem::class.java, emptySet(), "data")

  /**
   * "included" is read as List<Any>, so its elements come back as Moshi's untyped values, such as
   * maps, lists, strings and numbers, not as typed models.
   */
  private val listOfAnyAdapter: JsonAdapter<List<Any>> = moshi.adapter(Types.newParameterizedType(List::class.java, Any::class.java), emptySet(), "included")

  public override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("SoundstripePlaylistSongResponse").append(')') }

  public override fun fromJson(reader: JsonReader): SoundstripePlaylistSongResponse {
    var data: SoundstripePlaylistItem? = null
    var included: List<Any>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives the key's index in options, or -1 for any other key. A repeated key
      // overwrites the earlier value, and an explicit JSON null throws a JsonDataException here.
      when (reader.selectName(options)) {
        0 -> data = soundstripePlaylistItemAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("data_", "data", reader)
        1 -> included = listOfAnyAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("included", "included", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A null at this point means the key never appeared, so construction fails with an exception
    // and no partial object is built.
    return SoundstripePlaylistSongResponse(
        data = data ?: throw Util.missingProperty("data_", "data", reader),
        included = included ?: throw Util.missingProperty("included", "included", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: SoundstripePlaylistSongResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    soundstripePlaylistItemAdapter.toJson(writer, value_.data)
    writer.name("included")
    listOfAnyAdapter.toJson(writer, value_.included)
    writer.endObject()
  }
}
