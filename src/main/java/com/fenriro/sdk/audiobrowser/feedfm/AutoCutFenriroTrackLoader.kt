/*
 * Supplies track metadata for auto-cut by finding a track id in the content loaded by
 * FeedFmContentProvider. Each lookup first checks the FeedFM flag on the license. A missing track,
 * a non-data result or a thrown error all give null instead of an exception.
 */
package com.fenriro.sdk.audiobrowser.feedfm

import android.os.SystemClock
import com.fenriro.sdk.audiobrowser.data.Content
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.domain.AudioSource
import com.fenriro.sdk.core.data.autocut.AutoCutTrackInfo
import com.fenriro.sdk.core.data.autocut.AutoCutTrackLoader
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.license.FenriroLicenseManager

internal class AutoCutFenriroTrackLoader(
    private val contentProvider: FeedFmContentProvider
) : AutoCutTrackLoader {

    override fun allowed(): Boolean {
        return FenriroLicenseManager.license.supportsFeedFM
    }

    /**
     * The recommended id is just the track URL, and trackId is ignored.
     */
    override fun provideRecommendedSoundTrackId(trackUrl: String, trackId: String): String {
        return trackUrl
    }

    override suspend fun getTrackInfo(trackId: String): AutoCutTrackInfo? {
        if (!allowed()) {
            // No need to throw exception, just return null
            return null
        }
        val startTime = SystemClock.elapsedRealtime()
        // Content is fetched again on every call, and allTracks is searched in order by id; the
        // debug log's elapsed time covers both the fetch and the search.
        val result = contentProvider.provide()
        if (result is Result.Data) {
            try {
                // The cast sits inside the try block, so a data payload that is not Content ends
                // in the warning branch and a null result.
                val track: AudioSource? = (result.data as Content).run {
                    allTracks.firstOrNull { it.id == trackId }
                }
                if (track == null) {
                    SdkLogger.debug(tag = LOG_TAG, message = "Cannot find track by id = $trackId")
                    return null
                }
                val info = AutoCutTrackInfo(
                    name = track.title,
                    artist = track.subtitle,
                    image = track.imageUrl,
                    track = track.sourceUrl,
                    duration = track.durationMs,
                )
                val time = SystemClock.elapsedRealtime() - startTime
                SdkLogger.debug(tag = LOG_TAG, message = "Loaded track info = $trackId, time = $time, result = $result")
                return info
            } catch (th: Throwable) {
                SdkLogger.warning(tag = LOG_TAG, message = "Cannot get track info = $trackId", throwable = th)
            }
        }

        return null
    }

    private companion object {
        private const val LOG_TAG = "AutoCut"
    }
}
