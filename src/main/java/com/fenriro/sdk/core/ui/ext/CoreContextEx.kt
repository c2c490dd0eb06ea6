/*
 * Extension helpers on Context, Activity and View that read resources and theme attributes, check
 * runtime permissions, and show toasts and snackbars. The attribute readers go through
 * obtainStyledAttributes, sometimes on a ContextThemeWrapper, and recycle the TypedArray after
 * reading one value. The outer-style variants first resolve a theme attribute to a style resource
 * id, then read a value from that style. The permission arrays are top-level properties built from
 * the running SDK level. All top toasts share one module-level weak reference, so a new one
 * cancels the one still on screen.
 */
package com.fenriro.sdk.core.ui.ext

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.VectorDrawable
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.annotation.StyleableRes
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.R
import com.google.android.material.snackbar.Snackbar
import java.lang.ref.WeakReference

fun Context.color(resId: Int): Int = ContextCompat.getColor(this, resId)

fun Context.drawable(resId: Int): Drawable? = ContextCompat.getDrawable(this, resId)

fun Context.getVectorDrawable(res: Int) = ContextCompat.getDrawable(this, res) as? VectorDrawable

fun Context.dimen(resId: Int) = resources.getDimension(resId)

fun Context.dimenPx(resId: Int) = resources.getDimensionPixelSize(resId)

fun Context.navigationBarHeightPx(): Int {
    // getIdentifier returns 0 when the system defines no such dimension, and the method then
    // reports a height of 0.
    val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
    return if (resourceId > 0) {
        resources.getDimensionPixelSize(resourceId)
    } else 0
}

/**
 * Returns null both when getIdentifier yields 0, meaning no drawable of that name exists in the
 * app package, and when the lookup throws.
 */
@SuppressLint("DiscouragedApi")
fun Context.getDrawableResourceByName(name: String): Int? =
    try {
        resources.getIdentifier(name, "drawable", packageName)
            .takeIf { it != 0 }
    } catch (t: Resources.NotFoundException) {
        SdkLogger.warning("CoreContextEx", "Cannot get drawable resource id by name = $name")
        null
    }

fun Context.getFloatFromAttr(attribute: Int, defValue: Float): Float {
    // The one-element attribute array makes index 0 the requested attribute, and defValue is used
    // when the theme does not set it.
    return obtainStyledAttributes(intArrayOf(attribute)).let { attr ->
        val result = attr.getFloat(0, defValue)
        attr.recycle()
        result
    }
}

fun Context.getIntFromAttr(attribute: Int, defValue: Int): Int {
    return obtainStyledAttributes(intArrayOf(attribute)).let { attr ->
        val result = attr.getInt(0, defValue)
        attr.recycle()
        result
    }
}

/**
 * styleResAttr must point to a style in the current theme. That style is then applied as the theme
 * of a wrapper, and intAttr is read from it.
 */
fun Context.getIntFromOuterStyle(@StyleableRes styleResAttr: Int, @StyleableRes intAttr: Int, defValue: Int): Int {
    val resId = getResIdFromAttr(styleResAttr)
    return ContextThemeWrapper(this, resId).getIntFromAttr(intAttr, defValue)
}

fun Context.getDimensionFromStyle(style: Int, attr: Int, defValue: Int): Int {
    val typedValue = TypedValue()
    val innerTheme = ContextThemeWrapper(this, style)
    val theme = innerTheme.theme
    theme.resolveAttribute(attr, typedValue, true)
    // Reads attr straight from the style resource rather than from the theme.
    // getDimensionPixelSize converts the value to whole pixels and returns defValue when the style
    // lacks the attribute.
    val typedArray = obtainStyledAttributes(style, intArrayOf(attr))
    val dimension = typedArray.getDimensionPixelSize(0, defValue)
    typedArray.recycle()
    return dimension
}

fun Context.getDimensionFromOuterStyle(@StyleableRes styleResAttr: Int, @StyleableRes dimenAttr: Int, defValue: Int): Int {
    val resId = getResIdFromAttr(styleResAttr)
    return getDimensionFromStyle(resId, dimenAttr, defValue)
}

fun Context.getResIdFromAttr(attr: Int): Int {
    val typedValue = TypedValue()
    // resolveRefs is true, so chained references are followed. A fresh TypedValue keeps resourceId
    // 0 if the attribute does not resolve.
    theme.resolveAttribute(attr, typedValue, true)
    return typedValue.resourceId
}

fun Context.fontOrNull(font: Int): Typeface? =
    try {
        // A missing font is logged and mapped to null instead of propagating.
        ResourcesCompat.getFont(this, font)
    } catch (throwable: Resources.NotFoundException) {
        SdkLogger.warning("CoreContextEx", "Cannot get font resource", throwable)
        null
    }

val Context.layoutInflater: LayoutInflater
    get() = LayoutInflater.from(this)

fun Context.permissionGranted(permission: String): Boolean =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

/**
 * True only if no permission is denied. An empty array maps to an empty list, so it returns true.
 */
fun Context.permissionsGranted(permissions: Array<String>): Boolean =
    permissions.map {
        ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
    }.let {
        !it.contains(false)
    }

/**
 * True if any permission needs a rationale. An empty array returns false.
 */
fun Activity.shouldShowRequestPermissionsRationale(permissions: Array<String>): Boolean =
    permissions.map {
        shouldShowRequestPermissionRationale(it)
    }.let {
        it.contains(true)
    }

val permissionsForCamera: Array<String> =
    arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

/**
 * On API 33 and above this holds READ_MEDIA_IMAGES and READ_MEDIA_VIDEO, and below that it holds
 * READ_EXTERNAL_STORAGE. ACCESS_MEDIA_LOCATION is added above P. For example, API 34 gives three
 * entries, while API 28 gives only READ_EXTERNAL_STORAGE.
 */
val permissionsAllMediaStorage: Array<String> =
    buildList {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                add(Manifest.permission.READ_MEDIA_IMAGES)
                add(Manifest.permission.READ_MEDIA_VIDEO)
            }
            else -> {
                add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            add(Manifest.permission.ACCESS_MEDIA_LOCATION)
        }
    }.toTypedArray()

/**
 * Same rules as permissionsAllMediaStorage but with images only, so API 34 gives READ_MEDIA_IMAGES
 * and ACCESS_MEDIA_LOCATION.
 */
val permissionsImageStorage: Array<String> =
    buildList {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                add(Manifest.permission.READ_MEDIA_IMAGES)
            }
            else -> {
                add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            add(Manifest.permission.ACCESS_MEDIA_LOCATION)
        }
    }.toTypedArray()

/**
 * A weak reference, so the last toast is not kept alive here once it is gone.
 */
private var currentTopToast: WeakReference<Toast>? = null

private fun Context.makeTopToast(
    text: String,
    topOffsetPx: Int = 0
) = run {
    // The y offset from the top edge is the base margin plus the caller's offset. For example, a
    // 16 px margin with topOffsetPx 24 places the toast 40 px down.
    val margin = resources.getDimensionPixelSize(R.dimen.top_toast_margin) + topOffsetPx
    Toast.makeText(this, text, Toast.LENGTH_SHORT).apply {
        setGravity(Gravity.TOP, 0, margin)
    }
}

fun Context.showTopToast(
    text: String,
    topOffsetPx: Int = 0
) {
    // The old toast must be cancelled before the reference is replaced, because after that
    // assignment it can no longer be reached.
    makeTopToast(text, topOffsetPx).also {
        // Cancel the current top toast first
        currentTopToast?.get()?.cancel()
        currentTopToast = WeakReference(it)
        it.show()
    }
}

fun Context.showTopToast(
    @StringRes textResId: Int,
    topOffsetPx: Int = 0
) {
    // Delegates to the String overload, so it shares the cancel-previous behaviour.
    showTopToast(getString(textResId), topOffsetPx)
}

/** Try to show [Snackbar] in target [view]. */
fun showSnackbar(
    view: View,
    @StringRes resId: Int,
    duration: Int = Snackbar.LENGTH_SHORT
) {
    Snackbar.make(view, resId, duration).apply {
        // The colour is resolved through the snackbar's own context.
        setBackgroundTint(ContextCompat.getColor(context, R.color.surfaceDark))
    }.show()
}

/** Try to show [Snackbar] in target [view]. */
fun showSnackbar(
    view: View,
    text: CharSequence,
    duration: Int = Snackbar.LENGTH_SHORT
) {
    Snackbar.make(view, text, duration).apply {
        setBackgroundTint(ContextCompat.getColor(context, R.color.surfaceDark))
    }.show()
}

fun showSnackbar(
    view: View,
    anchorView: View,
    text: CharSequence,
    duration: Int = Snackbar.LENGTH_SHORT
) {
    Snackbar.make(view, text, duration).apply {
        setBackgroundTint(ContextCompat.getColor(context, R.color.surfaceDark))
        // The snackbar is positioned above anchorView instead of at the bottom of view.
        setAnchorView(anchorView)
    }.show()
}

fun showSnackbar(
    dialog: Dialog?,
    anchorView: View,
    message: String
) {
    // Returns without showing anything if the dialog is null or has no window. The decor view is
    // used so that the snackbar appears over the dialog.
    val rootDecorView = dialog?.window?.decorView ?: run {
        return
    }

    showSnackbar(
        view = rootDecorView,
        anchorView = anchorView,
        text = message,
        duration = Snackbar.LENGTH_SHORT
    )
}
