/*
 * Suspending wrapper that only asks the model to serialize volume changes.
 */
package com.fenriro.sdk.veui.ui.trimmer

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.saveVolumeChanges(model: VideoTrimmerViewModel) {
    model.serializeVolumeChanges()
}
