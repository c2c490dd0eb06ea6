package com.fenriro.sdk.ve.media

import android.os.ParcelUuid
import com.fenriro.sdk.core.domain.Rational

/**
 * An ffmpeg-style audio filter applied to one track from startSec to endSec of the track's own
 * time.
 */
internal data class FormatterInfo(
    val uuid: ParcelUuid,
    val startSec: Rational,
    val endSec: Rational,
    val filterSpec: String,
)
