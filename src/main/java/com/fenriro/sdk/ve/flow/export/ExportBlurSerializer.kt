/*
 * Converts blur effect data to and from org.json objects using a fixed set of keys. Writing builds
 * nested objects, with params stored as a child object. Reading walks a JSONArray and keeps only
 * the entries that parse fully. Both directions use the same key constants, so renaming one
 * changes both the written format and the accepted format.
 */
package com.fenriro.sdk.ve.flow.export

import com.fenriro.sdk.core.ext.getFloat
import org.json.JSONArray
import org.json.JSONObject

/**
 * Serializer for SDK export blur data.
 */
object ExportBlurSerializer {
    /**
     * Public so ExportBundleHelper can look up the string stored under this key in the export
     * bundle.
     */
    const val KEY_PIXELATE_EFFECTS = "pixelate"
    private const val KEY_BLUR_ID = "id"
    private const val KEY_BLUR_TYPE = "type"
    private const val KEY_BLUR_START_TIME = "startTime"
    private const val KEY_BLUR_END_TIME = "endTime"
    private const val KEY_BLUR_PARAMS = "params"
    private const val KEY_BLUR_SCALE = "scale"
    private const val KEY_BLUR_X = "x"
    private const val KEY_BLUR_Y = "y"
    private const val KEY_BLUR_WIDTH = "width"
    private const val KEY_BLUR_HEIGHT = "height"
    private const val KEY_BLUR_RADIUS = "radius"

    private fun toCoordinateParams(jsonObject: JSONObject) = ExportBlurData.CoordinateParams(
        x = jsonObject.getFloat(KEY_BLUR_X),
        y = jsonObject.getFloat(KEY_BLUR_Y),
        width = jsonObject.getFloat(KEY_BLUR_WIDTH),
        height = jsonObject.getFloat(KEY_BLUR_HEIGHT),
        radius = jsonObject.getFloat(KEY_BLUR_RADIUS)
    )

    private fun ExportBlurData.CoordinateParams.toJson() = JSONObject(
        mapOf(
            KEY_BLUR_X to x,
            KEY_BLUR_Y to y,
            KEY_BLUR_WIDTH to width,
            KEY_BLUR_HEIGHT to height,
            KEY_BLUR_RADIUS to radius
        )
    )

    fun createExportBlurDataJsonObject(data: ExportBlurData) = JSONObject(
        mapOf(
            KEY_BLUR_ID to data.id,
            KEY_BLUR_TYPE to data.type,
            KEY_BLUR_START_TIME to data.startTime,
            KEY_BLUR_END_TIME to data.endTime,
            KEY_BLUR_PARAMS to data.params.toJson()
        )
    )

    /**
     * Returns an empty list for an empty array, and surviving entries keep their order from the
     * array.
     */
    fun extractBlurData(sourceJsonArray: JSONArray): List<ExportBlurData> = buildList {
        for (index in 0 until sourceJsonArray.length()) {
            // Any exception while reading an entry, such as a missing key or a non-object element,
            // drops only that entry instead of failing the whole list.
            runCatching {
                val jsonObject = sourceJsonArray.getJSONObject(index)
                val id = jsonObject.getString(KEY_BLUR_ID)
                val type = jsonObject.getString(KEY_BLUR_TYPE)
                val startTime = jsonObject.getLong(KEY_BLUR_START_TIME)
                val endTime = jsonObject.getLong(KEY_BLUR_END_TIME)
                val params = toCoordinateParams(jsonObject.getJSONObject(KEY_BLUR_PARAMS))
                ExportBlurData(id, type, startTime, endTime, params)
            }.onSuccess {
                add(it)
            }
        }
    }
}
