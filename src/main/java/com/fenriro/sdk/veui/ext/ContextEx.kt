/*
 * Context helpers for a scoped-storage check, the window manager and reading boolean theme
 * attributes.
 */
package com.fenriro.sdk.veui.ext

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.TypedValue
import android.view.WindowManager
import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat

/**
 * True only on Android 10 or later with ACCESS_MEDIA_LOCATION granted; a null context gives false.
 */
internal val Context?.supportsScopedStorage
    get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        && this?.let {
    ContextCompat.checkSelfPermission(
        it,
        Manifest.permission.ACCESS_MEDIA_LOCATION
    ) == PackageManager.PERMISSION_GRANTED
} ?: false

internal val Context.windowManager
    get() = getSystemService(Context.WINDOW_SERVICE) as WindowManager

fun Context.getBooleanFromAttr(@AttrRes idRes: Int): Boolean {
    val typedValue = TypedValue()
    theme.resolveAttribute(idRes, typedValue, true)
    // An unresolved attribute leaves data at 0, so it reads as false.
    return typedValue.data != 0
}
