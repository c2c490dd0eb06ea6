/*
 * Loads AutoCut track details from the Soundstripe API. getTrackInfo returns null when allowed()
 * reports that the license lacks Soundstripe support. Otherwise it fetches one song by id and maps
 * the song title, the first included artist and the first included audio file into an
 * AutoCutTrackInfo. Any failure is logged and also becomes null. Recommended track ids are derived
 * from the track URL alone through extractIdFromUrl.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import android.os.SystemClock
import com.fenriro.sdk.core.data.autocut.AutoCutTrackInfo
import com.fenriro.sdk.core.data.autocut.AutoCutTrackLoader
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.license.FenriroLicenseManager

class AutoCutSoundstripeTrackLoader(
    private val soundstripeApi: SoundstripeApiService,
) : AutoCutTrackLoader {

    override fun allowed(): Boolean =
        FenriroLicenseManager.getLicense().supportsSoundstripe

    override suspend fun getTrackInfo(trackId: String): AutoCutTrackInfo? {
        if (!allowed()) return null

        val startTime = SystemClock.elapsedRealtime()
        return try {
            SdkLogger.debug("AutoCut", "Loading track info = $trackId")
            val api = soundstripeApi.api
            val songResponse = api.getTrackById(trackId)
            // Only the first included entry of each type is used. If no entry of a type is
            // present, the fields drawn from it become null.
            val artist = songResponse.included.firstOrNull { it.type == "artists" }
            val audioFile = songResponse.included.firstOrNull { it.type == "audio_files" }

            AutoCutTrackInfo(
                name = songResponse.data.attributes.title,
                artist = artist?.attributes?.name,
                image = artist?.attributes?.image,
                track = audioFile?.attributes?.versions?.mp3,
                duration = ((audioFile?.attributes?.duration ?: 0.0) * 1000).toLong()
            ).also {
                val loadTime = SystemClock.elapsedRealtime() - startTime
                SdkLogger.debug("AutoCut", "Loaded track info = $trackId, time = $loadTime, result = $it")
            }
        } catch (t: Throwable) {
            SdkLogger.warning("AutoCut", "Cannot get track info = $trackId", t)
            null
        }
    }

    override fun provideRecommendedSoundTrackId(trackUrl: String, trackId: String): String {
        return extractIdFromUrl(trackUrl)
    }

}
