/*
 * Converts SoundstripePlaylistsResponse to and from a JSON object with a "data" array of playlist
 * items and a "links" object. Each field has its own delegate adapter, resolved from Moshi at
 * construction, so each call only reads tokens and delegates. fromJson collects values in nullable
 * locals and builds the response after the closing brace. toJson always writes "data" before
 * "links", whatever order the input used.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class SoundstripePlaylistsResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SoundstripePlaylistsResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("data", "links")

  private val listOfSoundstripePlaylistItemAdapter: JsonAdapter<List<SoundstripePlaylistItem>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SoundstripePlaylistItem::class.java),
      emptySet(), "data")

  private val soundstripeLinksAdapter: JsonAdapter<SoundstripeLinks> =
      moshi.adapter(SoundstripeLinks::class.java, emptySet(), "links")

  public override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("SoundstripePlaylistsResponse").append(')') }

  public override fun fromJson(reader: JsonReader): SoundstripePlaylistsResponse {
    var data: List<SoundstripePlaylistItem>? = null
    var links: SoundstripeLinks? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Index 0 is "data" and index 1 is "links", following the order given to Options.of.
      // Reordering that call without changing these branches would put values into the wrong
      // fields.
      when (reader.selectName(options)) {
        0 -> data = listOfSoundstripePlaylistItemAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("data_", "data", reader)
        1 -> links = soundstripeLinksAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("links", "links", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return SoundstripePlaylistsResponse(
        data = data ?: throw Util.missingProperty("data_", "data", reader),
        links = links ?: throw Util.missingProperty("links", "links", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: SoundstripePlaylistsResponse?) {
    // Null is rejected rather than written as JSON null, so nullable use needs the nullSafe()
    // wrapper.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    listOfSoundstripePlaylistItemAdapter.toJson(writer, value_.data)
    writer.name("links")
    soundstripeLinksAdapter.toJson(writer, value_.links)
    writer.endObject()
  }
}
