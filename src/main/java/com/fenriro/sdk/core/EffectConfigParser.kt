/*
 * Reads settings for one effect from a JSON file named config.json that sits under the effect's
 * URI. Each public query builds that path, loads the whole file into a string and then parses it
 * with org.json for a single key. Nothing is cached, so every call reads the file again. Read or
 * parse failures are logged and become defaults: 0 for duration, null for the text area and false
 * for intensity support. It also maps an intensity percentage onto a 0 to 1.5 scale.
 */
package com.fenriro.sdk.core

import android.net.Uri
import com.fenriro.sdk.core.ext.getBooleanOrNull
import com.fenriro.sdk.core.ext.SdkLogger
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

class EffectConfigParser {

    /**
     * Returns the recording duration in milliseconds, or 0 when the config file cannot be loaded.
     */
    fun getEffectDuration(effectUri: Uri): Long =
        loadEffectConfigJson(getConfigFilePath(effectUri))?.let { configJson ->
            extractRecordingDuration(configJson)
        } ?: 0L

    /**
     * Returns null when the file is unreadable, the text-area array is missing or empty, or the
     * first entry has no area string.
     */
    fun getEffectTextArea(effectUri: Uri): String? =
        loadEffectConfigJson(getConfigFilePath(effectUri))?.let { configJson ->
            extractMaskTextArea(configJson)
        }

    fun calculateIntensityValue(valueInPercents: Int): Float {
        // The percentage is scaled linearly and not clamped: 50 gives 0.75, 100 gives 1.5 and 200
        // gives 3.0.
        return (INTENSITY_RANGE * valueInPercents) / 100
    }

    fun isEffectSupportsIntensity(effectUri: String): Boolean {
        // False when the config cannot be read, is malformed or the key is absent.
        return loadEffectConfigJson(getConfigFilePath(Uri.parse(effectUri)))?.let { configJson ->
            try {
                JSONObject(configJson).getBooleanOrNull(KEY_SUPPORTS_INTENSITY)
            } catch (e: JSONException) {
                SdkLogger.warning(LOG_TAG, "Cannot extract intensity support from json = $configJson", e)
                null
            }
        } ?: false
    }

    private fun getConfigFilePath(effectUri: Uri): String {
        // Adds the config file name as the last path segment, and the string form of the result is
        // then opened as a plain file path.
        return effectUri.buildUpon().appendPath(CONFIG_FILE_NAME).build().toString()
    }

    private fun loadEffectConfigJson(configJsonFilePath: String): String? {
        // Any IOException from opening or reading the file is logged and turned into null, so
        // callers only need to handle a missing result.
        return try {
            FileInputStream(File(configJsonFilePath)).run {
                val buffer = ByteArray(available())
                read(buffer)
                close()
                String(buffer, Charset.forName("UTF-8"))
            }
        } catch (e: IOException) {
            SdkLogger.warning(LOG_TAG, "Cannot load effect config from = $configJsonFilePath")
            return null
        }
    }

    private fun extractRecordingDuration(configJsonString: String?): Long {
        var recordDuration = 0L
        try {
            JSONObject(configJsonString).run {
                // The config stores whole seconds, so a value of 15 becomes 15000 ms; a missing or
                // non-numeric key throws JSONException and 0 is kept.
                recordDuration = TimeUnit.SECONDS.toMillis(
                    getLong(KEY_RECORDING_DURATION)
                )
            }
        } catch (e: JSONException) {
            SdkLogger.warning(LOG_TAG, "Cannot extract recording duration from = $configJsonString", e)
        }
        return recordDuration
    }

    private fun extractMaskTextArea(configJsonString: String?): String? {
        var textArea: String? = null
        try {
            JSONObject(configJsonString)
                .getJSONArray(KEY_TEXT_ON_MASK_AREAS)
                .run {
                    // Only the first entry of the array is used, and an empty array leaves the
                    // result null without logging.
                    if (length() > 0) {
                        textArea = getJSONObject(0).getString(KEY_TEXT_AREA)
                    }
                }
        } catch (e: JSONException) {
            SdkLogger.warning(LOG_TAG, "Cannot extract mask text area from json = $configJsonString", e)
        }
        return textArea
    }

    companion object {

        private const val LOG_TAG = "EffectConfigParser"
        private const val CONFIG_FILE_NAME = "config.json"
        private const val KEY_RECORDING_DURATION = "recordDuration"
        private const val KEY_TEXT_ON_MASK_AREAS = "userTextAreas"
        private const val KEY_TEXT_AREA = "area"
        private const val KEY_SUPPORTS_INTENSITY = "supportsIntensity"

        //Range  0.0 - 1.5
        private const val INTENSITY_RANGE = 1.5f
    }
}
