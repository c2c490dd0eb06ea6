package com.fenriro.sdk.export.data

import android.net.Uri
import android.os.Parcelable
import android.util.Size
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.music.MusicEffect

/**
 * Config for VE to launch video export session with edits.
 */
data class ExportTaskParams(
    val videoRanges: VideoRangeList,
    val effects: Effects,
    val musicEffects: List<MusicEffect>,
    val videoVolume: Float,
    /** Uri of the cover image */
    var coverUri: Uri = Uri.EMPTY,
    /** Size of the frame for rendering cover image. */
    val coverFrameSize: Size,
    val aspect: AspectRatio,
    /** Desired output video resolution. */
    val videoResolution: VideoResolution.Exact? = null,
    /**
     * Any parcelable data for additional needs
     */
    var additionalExportData: Parcelable? = null,
    var doOnStart: (() -> Unit)? = null,
    /** Whether to release the player when the export task starts. */
    val releasePlayerOnStart: Boolean = true,
)
