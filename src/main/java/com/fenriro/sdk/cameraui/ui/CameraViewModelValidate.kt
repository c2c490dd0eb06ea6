/*
 * Passes a validated gallery resource to checkableThumbsHolder.update, the same holder that
 * validateGalleryResourcesCoroutine queries for unvalidated items.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.domain.CheckableSimpleGalleryResource
import kotlinx.coroutines.CoroutineScope

internal suspend fun CameraViewModel.updateValidatedThumb(
    scope: CoroutineScope,
    validated: CheckableSimpleGalleryResource
) {
    checkableThumbsHolder.update(validated)
}
