package com.fenriro.sdk.core.effects

import android.webkit.URLUtil
import com.fenriro.sdk.arcloud.data.source.model.ArEffect

/**
 * An AR effect (mask or color filter) in a list where one item is checked. An [uncheckable] item
 * ("no effect") stays checked when tapped again; [isDownloading] marks a mask being downloaded.
 */
data class CheckableArEffect(
    val arEffect: ArEffect,
    val checked: Boolean,
    val uncheckable: Boolean = false,
    var isDownloading: Boolean = false
) {
    /** The mask is on the device (not a network address to download from). */
    val isLocal: Boolean
        get() = !URLUtil.isNetworkUrl(arEffect.uri)
}
