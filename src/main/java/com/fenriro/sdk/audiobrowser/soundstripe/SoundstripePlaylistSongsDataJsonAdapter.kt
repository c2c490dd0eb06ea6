/*
 * Reads and writes SoundstripePlaylistSongsData as a JSON object whose single "data" key holds a
 * list of SoundstripeSongRelationshipDataObject. A list adapter from Moshi, built once per adapter
 * instance, converts the elements.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class SoundstripePlaylistSongsDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SoundstripePlaylistSongsData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("data")

  private val listOfSoundstripeSongRelationshipDataObjectAdapter:
      JsonAdapter<List<SoundstripeSongRelationshipDataObject>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SoundstripeSongRelationshipDataObject::class.java), emptySet(), "data")

  public override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("SoundstripePlaylistSongsData").append(')') }

  public override fun fromJson(reader: JsonReader): SoundstripePlaylistSongsData {
    var data: List<SoundstripeSongRelationshipDataObject>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Only "data" maps to index 0. Any other key yields -1 and is consumed by skipName and then
      // skipValue, which leaves the reader at the next key.
      when (reader.selectName(options)) {
        0 -> data = listOfSoundstripeSongRelationshipDataObjectAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("data_", "data", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing "data" key fails here, after endObject, while an explicit null already failed
    // inside the loop. An empty array is accepted.
    return SoundstripePlaylistSongsData(
        data = data ?: throw Util.missingProperty("data_", "data", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: SoundstripePlaylistSongsData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    listOfSoundstripeSongRelationshipDataObjectAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
