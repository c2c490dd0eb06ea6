/*
 * Builds the payload maps for the init analytics events, pairing the device OS release with a
 * fixed SDK version; the two maps differ only in that version.
 */
@file:JvmName("FenriroLicenseManagerKt")

package com.fenriro.sdk.core.license

import android.os.Build

private const val KEY_SDK_VERSION = "sdk_version"
private const val KEY_OS_VERSION = "os_version"

fun buildEditorSdkInfo(): Map<String, String> = mapOf(
    KEY_OS_VERSION to Build.VERSION.RELEASE,
    KEY_SDK_VERSION to "1.39.0"
)

fun buildPhotoEditorSdkInfo(): Map<String, String> = mapOf(
    KEY_OS_VERSION to Build.VERSION.RELEASE,
    KEY_SDK_VERSION to "1.2.9"
)
