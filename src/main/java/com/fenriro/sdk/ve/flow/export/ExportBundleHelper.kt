/*
 * Reads effect data out of the nested "export_output" bundle of an export result. Blur effects
 * arrive as one JSON string that ExportBlurSerializer parses. Music effects arrive as an array of
 * parcelable objects filtered by type. Missing keys or values of the wrong type give an empty
 * string or list rather than an exception.
 */
package com.fenriro.sdk.ve.flow.export

import android.os.Bundle
import com.fenriro.sdk.ve.flow.export.ExportBlurSerializer.KEY_PIXELATE_EFFECTS
import org.json.JSONArray
import org.json.JSONException

/**
 * Use this to safely get exported effects data.
 */
object ExportBundleHelper {

    fun getExportedBlurEffectsData(exportData: Bundle): List<ExportBlurData> {
        val encodedString = extractExportedBlurEffects(exportData)
        return try {
            val jsonArray = JSONArray(encodedString)
            ExportBlurSerializer.extractBlurData(jsonArray)
        } catch (ex: JSONException) {
            emptyList()
        }
    }

    fun getExportedBlurEffectsJsonString(exportData: Bundle) = extractExportedBlurEffects(exportData)

    private fun extractExportedBlurEffects(exportData: Bundle): String {
        if (!exportData.containsKey("export_output")) {
            return ""
        }

        val exportBundle = exportData.get("export_output") as? Bundle ?: return ""
        return if (exportBundle.containsKey(KEY_PIXELATE_EFFECTS) && exportBundle.get(KEY_PIXELATE_EFFECTS) is String) {
            exportBundle.get(KEY_PIXELATE_EFFECTS) as String
        } else ""
    }

    fun getExportedMusicEffect(exportData: Bundle): List<MusicEffectExportData> {
        return getExportedEffects(exportData, "audio")
    }

    private inline fun <reified T> getExportedEffects(exportData: Bundle, effectsKey: String): List<T> {
        if (!exportData.containsKey("export_output")) {
            return listOf()
        }

        val exportBundle = exportData.get("export_output") as? Bundle ?: return listOf()
        // Takes the class loader from T so the bundle can unparcel array elements of that type.
        exportBundle.classLoader = T::class.java.classLoader
        return if (exportBundle.containsKey(effectsKey)) {
            val dataList = exportBundle.get(effectsKey)
            if (dataList is Array<*>) {
                // Elements of any other type are skipped without being reported.
                dataList.filterIsInstance<T>()
            } else emptyList()
        } else emptyList()
    }
}
