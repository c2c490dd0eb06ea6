/*
 * Reads and writes TrackStatusResponse as a JSON object whose "data" and "error" members are both
 * optional, using adapters obtained from the supplied Moshi instance. Reading leaves absent
 * members null and ignores names it does not know. Writing always outputs both names, and null
 * values are handled by the nested adapters.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class TrackStatusResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TrackStatusResponse>() {

  /**
   * fromJson relies on the position of each name here: 0 is data and 1 is error.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("data",
      "error")

  private val nullableRequestTrackDataAdapter: JsonAdapter<RequestTrackData?> =
      moshi.adapter(RequestTrackData::class.java, emptySet(), "data")

  private val nullableErrorAdapter: JsonAdapter<Error?> = moshi.adapter(Error::class.java,
      emptySet(), "error")

  public override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("TrackStatusResponse").append(')') }

  public override fun fromJson(reader: JsonReader): TrackStatusResponse {
    var data: RequestTrackData? = null
    var error: Error? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> data = nullableRequestTrackDataAdapter.fromJson(reader)
        1 -> error = nullableErrorAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the value as well as the name keeps the reader lined up at the next member,
          // whatever shape the unknown value has.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return TrackStatusResponse(
        data = data,
        error = error
    )
  }

  public override fun toJson(writer: JsonWriter, value_: TrackStatusResponse?) {
    if (value_ == null) {
      // This adapter does not accept null itself; callers who need null must use nullSafe().
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    nullableRequestTrackDataAdapter.toJson(writer, value_.data)
    writer.name("error")
    nullableErrorAdapter.toJson(writer, value_.error)
    writer.endObject()
  }
}
