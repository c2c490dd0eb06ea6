/*
 * Converts RequestTrackData to and from a JSON object whose one known member is "tasks", and hands
 * the list to a Moshi adapter for List of TrackTask that is looked up once in the constructor.
 * Reading skips all other names and keeps the last "tasks" value if the name repeats. Writing
 * always emits exactly that one member.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class RequestTrackDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RequestTrackData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("tasks")

  private val listOfTrackTaskAdapter: JsonAdapter<List<TrackTask>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TrackTask::class.java),
      emptySet(), "tasks")

  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("RequestTrackData").append(')') }

  public override fun fromJson(reader: JsonReader): RequestTrackData {
    var tasks: List<TrackTask>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for "tasks" fails here at once, while a missing key is only caught after the
        // loop.
        0 -> tasks = listOfTrackTaskAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("tasks", "tasks", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An object without "tasks" throws missingProperty and does not fall back to an empty list.
    return RequestTrackData(
        tasks = tasks ?: throw Util.missingProperty("tasks", "tasks", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value: RequestTrackData?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("tasks")
    listOfTrackTaskAdapter.toJson(writer, value.tasks)
    writer.endObject()
  }
}
