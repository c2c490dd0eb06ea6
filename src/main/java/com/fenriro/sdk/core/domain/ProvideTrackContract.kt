/*
 * Defines the request and reply of a track picker. createBundle stores the track type, the
 * previous track, durations in milliseconds, a cutting flag and a start position, and obtainParams
 * restores the first four into Params. The launch intent passes through unchanged, and parseResult
 * extracts the chosen TrackData.
 */
package com.fenriro.sdk.core.domain

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackType
import androidx.core.os.bundleOf

class ProvideTrackContract : ActivityResultContract<Intent, TrackData?>() {

    companion object {

        private const val EXTRA_TRACK_TYPE = "EXTRA_TRACK_TYPE"
        private const val EXTRA_MIN_TRACK_DURATION_MS = "EXTRA_MIN_TRACK_DURATION_MS"
        private const val EXTRA_VIDEO_DURATION_MS = "EXTRA_VIDEO_DURATION_MS"
        private const val EXTRA_LAST_PROVIDED_TRACK = "EXTRA_LAST_PROVIDED_TRACK"

        /**
         * These keys are public, unlike the ones above; obtainParams does not read them, so their
         * values stay outside Params.
         */
        const val EXTRA_REQUIRE_CUTTING = "EXTRA_REQUIRE_CUTTING"
        const val EXTRA_FROM_POSITION = "EXTRA_FROM_POSITION"
        const val EXTRA_RESULT_TRACK_DATA = "EXTRA_RESULT_TRACK_DATA"

        /**
         * fromPositionMs has no default and must be given, while the type defaults to ALL here.
         */
        fun createBundle(
            type: TrackType = TrackType.ALL,
            lastProvidedTrackData: TrackData? = null,
            minDuration: Long = 0L,
            videoDuration: Long = 0L,
            requireCutting: Boolean = true,
            fromPositionMs: Long,
        ): Bundle = bundleOf(
            EXTRA_TRACK_TYPE to type,
            EXTRA_LAST_PROVIDED_TRACK to lastProvidedTrackData,
            EXTRA_MIN_TRACK_DURATION_MS to minDuration,
            EXTRA_VIDEO_DURATION_MS to videoDuration,
            EXTRA_REQUIRE_CUTTING to requireCutting,
            EXTRA_FROM_POSITION to fromPositionMs
        )

        fun obtainParams(bundle: Bundle): Params {
            // A missing or non-TrackType value falls back to TRACK, not to the ALL default of
            // createBundle; missing durations read as 0 and a missing last track as null.
            return Params(
                type = bundle.getSerializable(EXTRA_TRACK_TYPE) as? TrackType ?: TrackType.TRACK,
                lastProvidedTrackData = bundle.getParcelable(EXTRA_LAST_PROVIDED_TRACK),
                minDuration = bundle.getLong(EXTRA_MIN_TRACK_DURATION_MS, 0L),
                videoDuration = bundle.getLong(EXTRA_VIDEO_DURATION_MS, 0L)
            )
        }
    }

    override fun createIntent(context: Context, input: Intent): Intent = input

    override fun parseResult(resultCode: Int, intent: Intent?): TrackData? = when (resultCode) {
        // Null if the intent or its extra is missing; any result code other than RESULT_OK also
        // gives null.
        Activity.RESULT_OK -> (intent?.getParcelableExtra<TrackData>(EXTRA_RESULT_TRACK_DATA) as? TrackData)
        else -> null
    }

    data class Params(
        val type: TrackType,
        val lastProvidedTrackData: TrackData?,
        val minDuration: Long,
        val videoDuration: Long,
    )
}
