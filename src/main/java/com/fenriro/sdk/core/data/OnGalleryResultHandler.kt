package com.fenriro.sdk.core.data

import android.net.Uri
import com.fenriro.sdk.core.domain.OpenGalleryMode

/**
 * Implemented by the host (parent fragment or activity) of the gallery to receive the picked media.
 */
interface OnGalleryResultHandler {
    fun handleGalleryResult(mode: OpenGalleryMode, uris: List<Uri>)
}

/**
 * Implemented by the host of the drafts screen to learn which draft became current.
 */
interface OnDraftResultHandler {
    fun handleCurrentDraftChanged(draft: Draft)
}
