/*
 * Serializes volume changes first, then transitions as effects, through the model.
 */
package com.fenriro.sdk.veui.ui.trimmer

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.trimVideoSerialize(model: VideoTrimmerViewModel) {
    model.serializeVolumeChanges()
    model.serializeTransitionsAsEffects()
}
