package com.fenriro.sdk.ve.domain

import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.media.VideoDetails

/**
 * Playback length of each range, in milliseconds.
 */
fun List<VideoRecordRange>.toDurationList(): List<Long> = map { it.providePlaybackDurationMs() }

/**
 * Total playback length of the ranges, in milliseconds.
 */
fun List<VideoRecordRange>.calculateDuration(): Long = toDurationList().sum()

/**
 * Playback length of the ranges placed before the one with mediaId (all of them if it is absent).
 */
fun List<VideoRecordRange>.calculateDurationBeforeRange(mediaId: ParcelUuid): Long =
    takeWhile { it.mediaId != mediaId }.calculateDuration()

/**
 * The range playing at the timeline position, or null past the end.
 */
fun findPlayingVideo(records: List<VideoRecordRange>, videoPlayerPositionMs: Long): VideoRecordRange? {
    var startMs = 0L
    return records.firstOrNull { range ->
        val endMs = startMs + range.providePlaybackDurationMs()
        (videoPlayerPositionMs in startMs until endMs).also { startMs = endMs }
    }
}

fun List<VideoRecordRange>.isPipApplied(): Boolean = any { it.pipApplied }

@JvmName("isPipAppliedTo")
fun isPipApplied(ranges: List<VideoRecordRange>): Boolean = ranges.isPipApplied()

fun List<VideoRecordRange>.containsPipVideo(): Boolean = any { it.type == VideoSourceType.PIP }

fun isSlideshow(type: VideoSourceType): Boolean =
    type == VideoSourceType.SLIDESHOW || type == VideoSourceType.CAMERA_SLIDESHOW

/**
 * Whether a music track can go with a video of this type: picture-in-picture videos keep their own
 * sound.
 */
fun VideoSourceType.isTrackApplicable(): Boolean = this != VideoSourceType.PIP

fun EntryPoint.isDrafts(): Boolean = this == EntryPoint.DRAFTS

/**
 * Source type reported in export analytics: a video recorded with picture-in-picture counts as PIP.
 */
fun VideoRecordRange.infoSourceType(): VideoSourceType = if (pipApplied) VideoSourceType.PIP else type

fun VideoDetails.toVideoRecordRange(): VideoRecordRange = this as? VideoRecordRange ?: VideoRecordRange(
    durationMs = durationMs,
    speed = speed,
    sourceUri = sourceUri,
    mimeType = mimeType,
    playFromMs = playFromMs,
    playToMs = playToMs,
    rotation = rotation,
    type = type,
    imageSourceUri = imageSourceUri,
    pipApplied = pipApplied,
    additionalAudioSourceUri = additionalAudioSourceUri,
    additionalAudioSourceVolume = additionalAudioSourceVolume,
    containsAudio = containsAudio
)

/**
 * A range made from a picture turned into a video, remembering the picture.
 */
fun createVideoRecordRangeWithImageSource(video: VideoDetails, imageUri: Uri): VideoRecordRange =
    video.toVideoRecordRange().copy(imageSourceUri = imageUri)
