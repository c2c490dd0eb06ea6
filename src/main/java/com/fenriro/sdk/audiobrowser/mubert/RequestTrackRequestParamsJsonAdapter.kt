/*
 * Reads and writes RequestTrackRequestParams, whose method member has a Kotlin default. Reading
 * uses a bit mask to record whether "method" appeared. If it did, the public constructor is called
 * directly. If not, a synthetic constructor that takes the mask is found by reflection, cached,
 * and left to supply the default. "params" is required on both paths and is decoded by the
 * RequestTrackParams adapter, while writing always emits both members.
 */
package com.fenriro.sdk.audiobrowser.mubert

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RequestTrackRequestParamsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RequestTrackRequestParams>() {
  @Volatile
  private var constructorRef: Constructor<RequestTrackRequestParams>? = null

  private val options: JsonReader.Options = JsonReader.Options.of("method", "params")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "method")

  private val requestTrackParamsAdapter: JsonAdapter<RequestTrackParams> =
      moshi.adapter(RequestTrackParams::class.java, emptySet(), "params")

  public override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("RequestTrackRequestParams").append(')') }

  public override fun fromJson(reader: JsonReader): RequestTrackRequestParams {
    var method: String? = null
    var params: RequestTrackParams? = null
    // Bit 0 is cleared once "method" has been read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          method = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("method", "method", reader)
          // Starting from -1, with all bits set, and-ing with the inverse of 1 gives -2, the value
          // tested after the loop, and a repeated "method" key leaves it at -2.
          mask0 = mask0 and 1.inv()
        }
        1 -> params = requestTrackParamsAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("params", "params", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Bit 0 is only cleared after a non-null assignment, so the cast of method to String cannot
    // fail on this branch, and any other mask means "method" was absent.
    if (mask0 == -2) {
      // All parameters with defaults are set, invoke the constructor directly.
      return RequestTrackRequestParams(
          method = method as String,
          params = params ?: throw Util.missingProperty("params", "params", reader)
      )
    }
    // Reflectively invoke the synthetic defaults constructor.
    val localConstructor: Constructor<RequestTrackRequestParams> = this.constructorRef ?:
        RequestTrackRequestParams::class.java.getDeclaredConstructor(String::class.java,
        RequestTrackParams::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Bit 0 of the mask is still set here, which makes the constructor ignore the null method and
    // use "RequestTrack", while the last argument fills the marker slot with null.
    return localConstructor.newInstance(
        method,
        params ?: throw Util.missingProperty("params", "params", reader),
        mask0,
        /* DefaultConstructorMarker */ null
    )
  }

  public override fun toJson(writer: JsonWriter, value: RequestTrackRequestParams?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("method")
    stringAdapter.toJson(writer, value.method)
    writer.name("params")
    requestTrackParamsAdapter.toJson(writer, value.params)
    writer.endObject()
  }
}
