/*
 * Reads the newest gallery resource URI on the default dispatcher and publishes a Content event,
 * or NotAvailable when the URI is null or empty.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.ext.isNullOrEmpty
import com.fenriro.sdk.core.ui.Event
import kotlinx.coroutines.withContext

internal suspend fun CameraViewModel.loadLastGalleryResourceCoroutine() {
    val uri = withContext(CoroutineDispatcherProvider.default) {
        lastMediaResourceProvider.lastResourceUri
    }
    lastGalleryResourceData.value =
        if (uri.isNullOrEmpty()) {
            Event(CameraViewModel.LastGalleryResourceResult.NotAvailable)
        } else {
            // The non-null assertion relies on the empty check above having excluded null.
            Event(CameraViewModel.LastGalleryResourceResult.Content(uri!!))
        }
}
