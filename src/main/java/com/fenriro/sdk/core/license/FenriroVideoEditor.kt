/*
 * Gives callers an editor handle that exists only when license initialization succeeds, and
 * forwards state queries and release to the shared license singleton, so release affects every
 * handle.
 */
package com.fenriro.sdk.core.license

class FenriroVideoEditor private constructor() {
    companion object {
        fun initialize(token: String): FenriroVideoEditor? {
            return if (FenriroLicenseManager.initialize(token)) FenriroVideoEditor() else null
        }

        fun release() {
            FenriroLicenseManager.release()
        }
    }

    fun getLicenseState(callback: LicenseStateCallback) {
        FenriroLicenseManager.getLicenseState(callback)
    }
}
