/*
 * Single-method callback told whether the licence is valid; it can be written as a lambda.
 */
package com.fenriro.sdk.core.license

fun interface LicenseStateCallback {
    fun onLicenseState(isValid: Boolean)
}
