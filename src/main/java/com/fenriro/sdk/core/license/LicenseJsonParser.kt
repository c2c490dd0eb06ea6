/*
 * Parses the string once and uses the JSONObject as the receiver of with, so every getter below
 * reads from it. Only timeBombInfo, arCloudUrl and faceARonlyForPhotoEditor may be absent. Every
 * other key is read with a getter that throws, so the whole parse fails rather than producing a
 * partial License.
 */
package com.fenriro.sdk.core.license

import org.json.JSONObject
import java.util.Date

/**
 * Reads the licence JSON of the native licence library: one key a License field, the times of
 * timeBombInfo in milliseconds. A missing required key throws JSONException.
 */
object LicenseJsonParser {

    fun parse(json: String): License = with(JSONObject(json)) {
        val effects = getJSONArray("postProcessingEffects")
        License(
            collectStats = getBoolean("collectStats"),
            collectVEAnalytics = getBoolean("collectVEAnalytics"),
            timeBombInfo = optJSONObject("timeBombInfo")?.let {
                // begin and end become Date values as epoch milliseconds. A timeBombInfo object
                // that lacks either key still throws.
                License.TimeBombInfo(Date(it.getLong("begin")), Date(it.getLong("end")))
            },
            supportsFaceAR = getBoolean("supportsFaceAR"),
            maxFaces = getInt("maxFaces"),
            postProcessingEffects = (0 until effects.length()).map { effects.getLong(it) }.toSet(),
            arCloudUrl = if (isNull("arCloudUrl")) null else getString("arCloudUrl"),
            supportsPip = getBoolean("supportsPip"),
            isPlatformSupported = getBoolean("isPlatformSupported"),
            supportsFHD = getBoolean("supportsFHD"),
            supportsBgSeparation = getBoolean("supportsBgSeparation"),
            supportsVeSdk = getBoolean("supportsVeSdk"),
            supportsPlaybackApi = getBoolean("supportsPlaybackApi"),
            supportsExportApi = getBoolean("supportsExportApi"),
            supportsClosedCaptions = getBoolean("supportsClosedCaptions"),
            supportsAutoCut = getBoolean("supportsAutoCut"),
            supportsMusicLibrary = getBoolean("supportsMusicLibrary"),
            supportsSoundstripe = getBoolean("supportsSoundstripe"),
            supportsPhotoEditor = getBoolean("supportsPhotoEditor"),
            faceARonlyForPhotoEditor = optBoolean("faceARonlyForPhotoEditor"),
            supportsFeedFM = getBoolean("supportsFeedFM"),
        )
    }
}
