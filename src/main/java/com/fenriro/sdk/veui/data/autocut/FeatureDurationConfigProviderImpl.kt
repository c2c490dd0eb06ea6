/*
 * Provides the editor's duration limits: the maximum total video length comes from EditorConfig,
 * and a selection is valid when its combined length fits within that maximum.
 */
package com.fenriro.sdk.veui.data.autocut

import com.fenriro.sdk.core.data.autocut.FeatureDurationConfigProvider
import com.fenriro.sdk.veui.data.EditorConfig

class FeatureDurationConfigProviderImpl(private val editorConfig: EditorConfig) : FeatureDurationConfigProvider {
    override val maxTotalVideoDuration: Long
        get() = editorConfig.maxTotalVideoDurationMs

    override fun validateDuration(videoDurations: List<Long>, amountOfSlideshows: Int): Boolean {
        // Each slideshow counts at a fixed source duration. For example, 2 slideshows at 5000 ms
        // plus videos of 3000 and 4000 ms total 17000 ms, which passes only if the maximum is at
        // least 17000.
        val totalDurationWithSlideshows: Long = amountOfSlideshows * editorConfig.slideShowSourceVideoDurationMs + videoDurations.sum()
        return editorConfig.maxTotalVideoDurationMs >= totalDurationWithSlideshows
    }
}
