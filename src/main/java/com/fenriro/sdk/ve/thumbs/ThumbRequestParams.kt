package com.fenriro.sdk.ve.thumbs

import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.Rotation

/**
 * What thumbnails to collect: their size and density, and the videos (played one after another).
 */
data class ThumbRequestParams(
    val config: ThumbsConfig,
    val videoRequestParams: List<ThumbVideoRequestParams>
) {
    /**
     * numPerScreen thumbnails cover maxTotalDurationMs of video; with fillEntireScreen a shorter
     * movie is spread over the whole screen. A size of 0 keeps the video's own.
     */
    data class ThumbsConfig(
        val thumbWidth: Int,
        val thumbHeight: Int,
        val numPerScreen: Int,
        val maxTotalDurationMs: Long,
        val fillEntireScreen: Boolean = true
    )

    data class ThumbVideoRequestParams(
        val mediaId: ParcelUuid,
        val videoUri: Uri,
        val playRangeMs: LongRange,
        val videoRotation: Rotation
    ) {
        val uuid: ParcelUuid get() = mediaId
        val videoTimeRangeMs: LongRange get() = playRangeMs
        val rotation: Rotation get() = videoRotation
    }
}
