package com.fenriro.sdk.veui.ui.trimmer

import kotlinx.coroutines.CoroutineScope

internal fun CoroutineScope.serializeVideoRanges(model: VideoTrimmerViewModel) {
    // toList passes snapshots; later edits to the current lists are not included.
    model.editorSessionHelper.saveTrimmerSession(
        model.currentVideoRecordRanges.toList(),
        model.currentTransitions.toList()
    )
}
