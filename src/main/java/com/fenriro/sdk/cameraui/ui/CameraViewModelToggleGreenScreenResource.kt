/*
 * Decides whether a gallery resource chosen for the green-screen background is applied or
 * rejected.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.domain.BgEffectVideoException
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource
import com.fenriro.sdk.core.media.gallery.Video
import com.fenriro.sdk.core.ui.Event
import kotlinx.coroutines.CoroutineScope

internal suspend fun CameraViewModel.toggleGreenScreenResourceCoroutine(
    scope: CoroutineScope,
    galleryResource: SimpleGalleryResource,
    imageLoader: ImageLoader
) {

    // Only videos are validated, so other resources go straight to applyGreenScreenResource; a
    // video reported as anything but VALID_FILE is rejected.
    if (galleryResource is Video
        && videoValidator.getValidationResult(galleryResource.sourceUri) != MediaValidationResultType.VALID_FILE
    ) {
        // The rejection is posted as a one-shot Event for an error toast, and the resource is not
        // applied.
        errorToastData.postValue(Event(BgEffectVideoException()))
    } else {
        applyGreenScreenResource(galleryResource, imageLoader)
    }
}
