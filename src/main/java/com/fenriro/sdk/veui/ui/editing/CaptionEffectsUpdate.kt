/*
 * Extends the captions view model with a suspend step that converts caption data into timeline
 * text effects sized for the preferred video size. It then switches to the main dispatcher to
 * install them, seek to time zero and start caption playback.
 */
package com.fenriro.sdk.veui.ui.editing

import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.veui.captions.CaptionsData
import com.fenriro.sdk.veui.ui.captions.data.defaultPlayableCaptionSegment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Builds the caption text effects, then adds them to the timeline on the main thread
internal suspend fun CaptionsViewModel.applyCaptionEffects(captions: List<CaptionsData>) =
    with(this) {
        val captionEffects = captions.map { textHelper.createCaptionTextEffect(it, preferredVideoSize) }

        withContext(Dispatchers.Main) {
            timelineEffectsHelper.addCaptions(captionEffects)
            SdkLogger.debug("CaptionsProcessor", "Captions added")
            // Seeking to zero before notifying the default segment and playing makes playback
            // start from the first caption.
            seekToCaptionByTime(0)
            notifyPlayableCaptionSegment(defaultPlayableCaptionSegment)
            playCaptions(shouldPlay = true)
        }
        // Unit makes the function return Unit instead of the main-thread block's result.
        Unit
    }
