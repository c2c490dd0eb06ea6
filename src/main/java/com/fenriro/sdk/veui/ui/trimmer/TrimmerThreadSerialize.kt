/*
 * Runs the model's volume serialization, then its transition-to-effects serialization, in order.
 */
package com.fenriro.sdk.veui.ui.trimmer

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.trimmerThreadSerialize(model: VideoTrimmerViewModel) {
    model.serializeVolumeChanges()
    model.serializeTransitionsAsEffects()
}
