/*
 * Inputs for one share intent: action, video URI and optional app id.
 */
package com.fenriro.sdk.veui.ui.sharing

import android.net.Uri

internal class SharingData(
    val action: String,
    val dataUri: Uri,
    val appId: String? = null,
)
