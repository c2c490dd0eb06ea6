package com.fenriro.sdk.veui.data

import android.net.Uri
import com.fenriro.sdk.core.ui.GalleryPermissionRequestHandler

/**
 * The interface contains methods that called after tapping on buttons at the cover pick screen
 * */
internal interface CoverActionCallback : GalleryPermissionRequestHandler {

    /**
     * Receives the Uri of the cover chosen on the cover pick screen.
     */
    fun onCoverNext(coverUri: Uri)

    /**
     * Called when that screen is left without a cover.
     */
    fun onCoverCancel()
}
