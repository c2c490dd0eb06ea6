/*
 * Reads and writes RequestTrackParams as a flat JSON object of seven string members, with the
 * mubertPAT value carried under the name "pat". A single String adapter serves every member.
 * Reading collects each value into a nullable local, skips unknown names and builds the object
 * only after the closing brace, so one missing or null member fails the whole read. Writing emits
 * all seven members in a fixed order and never omits any of them.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RequestTrackParamsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RequestTrackParams>() {
  /**
   * The order here fixes the selectName indexes used in fromJson, from "pat" at 0 to
   * "tracks_count" at 6, so inserting a name shifts every later branch.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("pat", "playlist", "duration", "format", "intencity", "bitrate",
      "tracks_count")

  /**
   * The third argument only names the property for lookup errors, and every member shares this
   * adapter.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "mubertPAT")

  public override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("RequestTrackParams").append(')') }

  public override fun fromJson(reader: JsonReader): RequestTrackParams {
    var mubertPAT: String? = null
    var playlist: String? = null
    var duration: String? = null
    var format: String? = null
    var intencity: String? = null
    var bitrate: String? = null
    var tracksCount: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null fails at once and reports both names, so "pat": null is reported
        // as mubertPAT with JSON name pat.
        0 -> mubertPAT = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("mubertPAT", "pat", reader)
        1 -> playlist = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("playlist", "playlist", reader)
        2 -> duration = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("duration", "duration", reader)
        3 -> format = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("format", "format", reader)
        4 -> intencity = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("intencity", "intencity", reader)
        5 -> bitrate = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("bitrate", "bitrate", reader)
        6 -> tracksCount = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("tracksCount", "tracks_count", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Named arguments are evaluated in the order written, so an object lacking both "format" and
    // "bitrate" reports "format" first.
    return RequestTrackParams(
        mubertPAT = mubertPAT ?: throw Util.missingProperty("mubertPAT", "pat", reader),
        playlist = playlist ?: throw Util.missingProperty("playlist", "playlist", reader),
        duration = duration ?: throw Util.missingProperty("duration", "duration", reader),
        format = format ?: throw Util.missingProperty("format", "format", reader),
        intencity = intencity ?: throw Util.missingProperty("intencity", "intencity", reader),
        bitrate = bitrate ?: throw Util.missingProperty("bitrate", "bitrate", reader),
        tracksCount = tracksCount ?: throw Util.missingProperty("tracksCount", "tracks_count", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value: RequestTrackParams?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // mubertPAT is a plain constructor parameter of RequestTrackParams and not a property declared
    // there, so this read goes through a member reached from its supertype.
    writer.name("pat")
    stringAdapter.toJson(writer, value.mubertPAT)
    writer.name("playlist")
    stringAdapter.toJson(writer, value.playlist)
    writer.name("duration")
    stringAdapter.toJson(writer, value.duration)
    writer.name("format")
    stringAdapter.toJson(writer, value.format)
    writer.name("intencity")
    stringAdapter.toJson(writer, value.intencity)
    writer.name("bitrate")
    stringAdapter.toJson(writer, value.bitrate)
    writer.name("tracks_count")
    stringAdapter.toJson(writer, value.tracksCount)
    writer.endObject()
  }
}
