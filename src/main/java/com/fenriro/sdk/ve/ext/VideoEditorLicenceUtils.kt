package com.fenriro.sdk.ve.ext

import com.fenriro.sdk.core.license.FenriroLicenseManager

/**
 * Each getter reads FenriroLicenseManager.license on every access, so nothing is cached here.
 */
object VideoEditorLicenceUtils {
    @JvmStatic
    val supportsVeSdk: Boolean
        get() = FenriroLicenseManager.license.supportsVeSdk

    @JvmStatic
    val supportsPlaybackApi: Boolean
        get() = FenriroLicenseManager.license.supportsPlaybackApi

    @JvmStatic
    val supportsExportApi: Boolean
        get() = FenriroLicenseManager.license.supportsExportApi
}
