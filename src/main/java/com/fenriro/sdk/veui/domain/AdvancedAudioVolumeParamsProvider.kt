/*
 * Builds the audio volume settings for a list of recorded ranges. Original audio counts as present
 * if a camera or PIP range is flagged with audio, or if a gallery file's metadata reports audio.
 * Additional audio counts as present if any range has a non-empty extra audio URI. Each volume is
 * read from the repository only when its audio is present, and is 0 otherwise.
 */
package com.fenriro.sdk.veui.domain

import android.content.Context
import android.net.Uri
import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.core.data.FileMetadataRetriever
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.media.asUserAudioVolume
import com.fenriro.sdk.ve.domain.VideoRecordRange

class AdvancedAudioVolumeParamsProvider(
    private val context: Context,
    private val effectsRepository: EffectsRepository
) {

    fun provide(recordRanges: List<VideoRecordRange>): AdvancedAudioVolumeParams {
        val isPhotoCamOrPipWithAudio = recordRanges
            .any { videoRecordRange ->
                (videoRecordRange.type == VideoSourceType.CAMERA ||
                        videoRecordRange.type == VideoSourceType.PIP) &&
                        videoRecordRange.containsAudio
            }
        // The metadata is read for each gallery range until one reports audio, and a null metadata
        // result counts as no audio.
        val isGalleryContainsAudio = recordRanges
            .any { videoRecordRange ->
                videoRecordRange.type == VideoSourceType.GALLERY &&
                        FileMetadataRetriever.getForUri(context, videoRecordRange.sourceUri)?.hasAudio() == true
            }
        val isOriginalAudioExists = isPhotoCamOrPipWithAudio || isGalleryContainsAudio
        val isAdditionalAudioExists = recordRanges
            .any { videoRecordRange -> videoRecordRange.additionalAudioSourceUri != Uri.EMPTY }
        // For example, ranges holding only silent gallery clips give volume 0 and a false flag,
        // whatever the repository stores.
        val originalVideoVolume: Int = if (isOriginalAudioExists) {
            effectsRepository.originalVideoVolume.asUserAudioVolume()
        } else {
            0
        }
        val additionalAudioVolume: Int = if (isAdditionalAudioExists) {
            effectsRepository.additionalAudioVolume.asUserAudioVolume()
        } else {
            0
        }
        return AdvancedAudioVolumeParams(
            originalVideoVolume,
            isOriginalAudioExists,
            additionalAudioVolume,
            isAdditionalAudioExists
        )
    }
}
