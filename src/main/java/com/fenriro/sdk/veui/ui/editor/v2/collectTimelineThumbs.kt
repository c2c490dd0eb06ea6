/*
 * Suspends while it pushes each thumbnail map from the view model to the timeline view, dropping
 * null bitmaps but keeping every key.
 */
package com.fenriro.sdk.veui.ui.editor.v2

/**
 * @see VideoEditorV2Fragment.observeData
 */
private suspend fun collectTimelineThumbs(
    model: VideoEditorV2ViewModel,
    fragment: VideoEditorV2Fragment
) {
    model.timelineThumbBitmapData.collect { thumbs ->
        fragment.binding.editorTimelineView.setThumbs(thumbs.mapValues { it.value.filterNotNull() })
    }
}
