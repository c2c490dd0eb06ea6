/*
 * Asks the thumbnail holder which items in the index range are unvalidated, then validates them in
 * a new coroutine on the given scope, so the call returns without waiting.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.core.domain.ImageLoader
import kotlinx.coroutines.launch
import kotlin.ranges.IntRange
import kotlinx.coroutines.CoroutineScope

internal suspend fun CameraViewModel.validateGalleryResourcesCoroutine(
    scope: CoroutineScope,
    range: IntRange,
    imageLoader: ImageLoader
) {

    // A null or empty result launches nothing.
    checkableThumbsHolder.findNotValidated(range)?.let { notValidatedItems ->
        if (notValidatedItems.isNotEmpty()) {
            scope.launch { validate(notValidatedItems, imageLoader) }
        }
    }

}
