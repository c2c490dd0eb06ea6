/*
 * Reads and writes TrackStatusRequestParams as a JSON object with "method" and "params". While
 * reading, fromJson records in a bit mask whether the defaulted method field was present. It then
 * calls the normal constructor if so, or otherwise the synthetic defaults constructor, which is
 * found by reflection once and cached in constructorRef. An explicit JSON null for either field,
 * or a missing params, throws.
 */
package com.fenriro.sdk.audiobrowser.mubert

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class TrackStatusRequestParamsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TrackStatusRequestParams>() {

  private val options: JsonReader.Options = JsonReader.Options.of("method",
      "params")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "method")

  private val baseParamsAdapter: JsonAdapter<BaseParams> = moshi.adapter(BaseParams::class.java,
      emptySet(), "params")

  /**
   * Volatile so that a constructor cached by one thread is seen by the others; if two threads race
   * here, the lookup just runs twice.
   */
  @Volatile
  private var constructorRef: Constructor<TrackStatusRequestParams>? = null

  public override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("TrackStatusRequestParams").append(')') }

  public override fun fromJson(reader: JsonReader): TrackStatusRequestParams {
    var method: String? = null
    var params: BaseParams? = null
    // A set bit 0 means method has not been read yet; the other bits are unused and stay set.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          method = stringAdapter.fromJson(reader)
          if (method == null) {
            throw Util.unexpectedNull("method", "method", reader)
          }
          // Clears bit 0: -1 (0xffffffff) becomes 0xfffffffe, which marks method as provided.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          params = baseParamsAdapter.fromJson(reader)
          if (params == null) {
            throw Util.unexpectedNull("params", "params", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The mask equals this value only after method was read, so method!! below cannot fail.
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return TrackStatusRequestParams(
          method = method!!,
          params = params ?: throw Util.missingProperty("params", "params", reader)
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<TrackStatusRequestParams> =
          this.constructorRef ?:
              TrackStatusRequestParams::class.java.getDeclaredConstructor(String::class.java,
                  BaseParams::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // With bit 0 still set, the defaults constructor replaces the null passed for method with
      // REQUEST_TRACK_STATUS; the trailing null fills the marker parameter.
      return localConstructor.newInstance(
          method,
          params ?: throw Util.missingProperty("params", "params", reader),
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: TrackStatusRequestParams?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("method")
    stringAdapter.toJson(writer, value_.method)
    writer.name("params")
    baseParamsAdapter.toJson(writer, value_.params)
    writer.endObject()
  }
}
