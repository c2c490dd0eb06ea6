package com.fenriro.sdk.testing

import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.x_license_utils.LicenseStatus

/**
 * Test code only: places a License into FenriroLicenseManager by reflection, so tests of licensed jobs begin
 * behind the check (the licence library's stand-in always refuses).
 */
object TestLicense {

    /** A licence with every feature on; change fields with copy(). */
    fun full(): License = License(
        collectStats = false, collectVEAnalytics = false, timeBombInfo = null, supportsFaceAR = true,
        maxFaces = 1, postProcessingEffects = (0L..1000L).toSet(), arCloudUrl = null, supportsPip = true,
        isPlatformSupported = true, supportsFHD = true, supportsBgSeparation = true, supportsVeSdk = true,
        supportsPlaybackApi = true, supportsExportApi = true, supportsClosedCaptions = true, supportsAutoCut = true,
        supportsMusicLibrary = true, supportsSoundstripe = true, supportsPhotoEditor = true, supportsFeedFM = true,
    )

    /** Sets the licence and the session state (VALID when valid) that getLicenseState and isLicenseValid answer. */
    fun place(license: License = full(), valid: Boolean = true) {
        set("currentLicense", license)
        set("sessionLicenseState", if (valid) LicenseStatus.VALID else LicenseStatus.EXPIRED)
        FenriroLicenseManager.token = ""
    }

    /** Back to the real state: no licence. */
    fun clear() = FenriroLicenseManager.release()

    private fun set(field: String, value: Any?) {
        FenriroLicenseManager::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, value)
    }
}
