/*
 * Reloads the browser's current content each time a new filter string is collected. The load is
 * chosen by the kind of content data in the view model's current state.
 */
package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.ContentData
import com.fenriro.sdk.core.ext.SdkLogger
import kotlinx.coroutines.flow.FlowCollector

internal class FilterCollector<T>(
    private val viewModel: AudioBrowserV1ViewModel) : FlowCollector<String> {
    override suspend fun emit(filter: String) {
        val currentState = viewModel.currentStateData.value
        when (val currentData = currentState?.contentData) {
            is ContentData.Categories -> {
                // Categories and track lists reload through the remote loader and keep their
                // category.
                viewModel.loadCategories(currentData.category, filter, viewModel.remoteTrackLoader)
            }
            is ContentData.Tracks -> {
                viewModel.loadTracks(filter, currentData.category, viewModel.remoteTrackLoader)
            }
            is ContentData.Library -> viewModel.loadTracks(filter, trackLoader = viewModel.localTrackLoader)
            // With no current state or content data, nothing is loaded and only a warning is
            // logged.
            null -> SdkLogger.warning("AudioBrowserV1", "Unhandled state - No content data!")
        }
    }
}
