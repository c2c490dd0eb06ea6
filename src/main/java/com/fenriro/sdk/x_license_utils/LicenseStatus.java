/*
 * VALID or EXPIRED; @Keep keeps the enum through code shrinking.
 */
package com.fenriro.sdk.x_license_utils;

import androidx.annotation.Keep;

/**
 * Answer of LicenseManager.isExpired
 */
@Keep
public enum LicenseStatus {
    VALID,
    EXPIRED,
}
