/*
 * Converts a TrackTask to and from a JSON object with Moshi, mapping the keys task_id,
 * task_status_code, task_status_text and download_link onto taskId, statusCode, statusName and
 * url. fromJson accepts the keys in any order, collecting each into a nullable local by its index
 * in the options table, and builds the object only after endObject. A key sent as JSON null fails
 * at once with unexpectedNull, while a key that never appears fails at construction with
 * missingProperty. toJson writes the four keys in a fixed order through the same two delegate
 * adapters.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class TrackTaskJsonAdapter(moshi: Moshi) : JsonAdapter<TrackTask>() {
    /**
     * The order of these names sets the indexes 0 to 3 that the when branches in fromJson match
     * on, so reordering the list without changing the branches would store values in the wrong
     * properties.
     */
    private val options = JsonReader.Options.of(
        "task_id",
        "task_status_code",
        "task_status_text",
        "download_link",
    )
    /**
     * This one String adapter is shared by the three string properties: taskId, statusName and
     * url.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "taskId")
    private val intAdapter = moshi.adapter<Int>(Integer.TYPE, emptySet(), "statusCode")

    override fun toString(): String =
        "GeneratedJsonAdapter(" + "TrackTask" + ')'

    override fun fromJson(reader: JsonReader): TrackTask {
        reader.beginObject()
        var taskId: String? = null
        var statusCode: Int? = null
        var statusName: String? = null
        var url: String? = null
        // If a key appears twice, the later value wins, because each branch simply assigns to its
        // local.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> taskId = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "taskId", "task_id", reader
                )

                1 -> statusCode = intAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "statusCode", "task_status_code", reader
                )

                2 -> statusName = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "statusName", "task_status_text", reader
                )

                3 -> url = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "url", "download_link", reader
                )

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"task_id":"a","task_status_code":1,"task_status_text":"x"} reaches this
        // point with url still null, so missingProperty throws for download_link.
        return TrackTask(
            taskId = taskId ?: throw missingProperty("taskId", "task_id", reader),
            statusCode = statusCode ?: throw missingProperty("statusCode", "task_status_code", reader),
            statusName = statusName ?: throw missingProperty("statusName", "task_status_text", reader),
            url = url ?: throw missingProperty("url", "download_link", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: TrackTask?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("task_id")
        stringAdapter.toJson(writer, value_.taskId)
        writer.name("task_status_code")
        intAdapter.toJson(writer, value_.statusCode)
        writer.name("task_status_text")
        stringAdapter.toJson(writer, value_.statusName)
        writer.name("download_link")
        stringAdapter.toJson(writer, value_.url)
        writer.endObject()
    }
}
