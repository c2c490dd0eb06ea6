/*
 * Generates auto-cut themes by running a VisualClip over the request's source clips. provide
 * builds the clip from the segment and template paths. It then hands the mapped sources to a
 * dedicated render thread, blocks until that thread ends, and returns the theme strings the clip
 * produced.
 */
package com.fenriro.sdk.effectplayer.adapter

import android.os.SystemClock
import com.fenriro.sdk.core.effects.AutoCutRequest
import com.fenriro.sdk.core.effects.ThemeParams
import com.fenriro.sdk.core.effects.ThemeProvider
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.visual_clip.VisualClip
import com.fenriro.sdk.visual_clip.VisualClipListener
import com.fenriro.sdk.visual_clip.VisualClipVideo

internal class FenriroAutoCutThemeProvider : ThemeProvider {

    companion object {
        private const val TAG = "AutoCut"
    }

    private fun createVisualClip(
        segmentsPath: String,
        effectsTemplatesPath: String,
        visualClipListener: VisualClipListener
    ): VisualClip? {
        return VisualClip.create(segmentsPath, effectsTemplatesPath, visualClipListener)
    }

    /**
     * Passes the request's frame sampling rate and theme count straight to the clip.
     */
    private fun process(
        request: AutoCutRequest,
        clip: VisualClip,
        visualClips: ArrayList<VisualClipVideo>
    ): ArrayList<String> {
        return clip.process(
            visualClips,
            request.frameIndexPerSecond,
            request.numThemes,
        )
    }

    override suspend fun provide(
        request: AutoCutRequest,
        params: ThemeParams,
        shouldContinueProcessing: () -> Boolean
    ): List<String>? {

        SdkLogger.debug(TAG, "Provide themes with = $request")
        SystemClock.elapsedRealtime()

        val clip = createVisualClip(
            params.segmentsPath,
            params.effectsTemplatesPath,
            object : VisualClipListener {
                // Frame counts are ignored, so only the caller's callback decides whether
                // processing continues.
                override fun shouldContinueProcessing(
                    completedFramesCount: Int,
                    totalFramesCount: Int
                ): Boolean {
                    return shouldContinueProcessing()
                }
            }
        ) ?: throw Exception("Can't create VisualClip instance")

        // The render thread writes this value and it is read only after join, which makes the
        // write visible here; it stays null if the thread never assigns it.
        var result: List<String>? = null

        // Processing runs on a thread that owns its own EGL context
        val processingThread = AutoCutRenderThread {
            val sources = params.sources.map {
                VisualClipVideo(
                    it.path,
                    it.startPosition,
                    it.duration
                )
            }
            SdkLogger.debug(TAG, "Generate themes by sources = $sources")
            result = process(
                request,
                clip,
                ArrayList(sources)
            )
        }
        processingThread.start()
        // join blocks the thread running this suspend function until processing ends, rather than
        // suspending it.
        processingThread.join()

        SystemClock.elapsedRealtime()
        return result
    }
}
