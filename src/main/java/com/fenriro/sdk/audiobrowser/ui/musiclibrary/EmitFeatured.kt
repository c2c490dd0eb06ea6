/*
 * Emits the result of loading featured content into the given flow collector, suspending until
 * loading finishes.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import com.fenriro.sdk.audiobrowser.domain.AudioContentResult
import kotlinx.coroutines.flow.FlowCollector

internal suspend inline fun MusicLibraryViewModel.emitFeatured(collector: FlowCollector<AudioContentResult>) {
    collector.emit(getFeaturedInternal())
}
