/*
 * Small independent extension helpers for unit conversion, resource and theme lookup, file access,
 * system services and settings, and the user-facing text of a track check. They share no state,
 * and their call order does not matter. Several turn a failure into null, 0 or black instead of
 * throwing. These are the file descriptor, drawable, resource name, volume, status bar height and
 * area color helpers.
 */
package com.fenriro.sdk.core.ext

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.res.AssetManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.Settings
import android.util.TypedValue
import android.view.inputmethod.InputMethodManager
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.ui.R
import java.io.File
import java.io.FileNotFoundException

/**
 * dp to px with the device density.
 */
val Int.toPx: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * Float form with no truncation: 1.5f dp at density 2 gives 3f, while the Int form rounds down.
 */
val Float.toPx: Float
    get() = this * Resources.getSystem().displayMetrics.density

/**
 * Only FileNotFoundException becomes null; any other exception from the resolver reaches the
 * caller.
 */
fun Context.obtainReadFileDescriptor(uri: Uri): ParcelFileDescriptor? = try {
    contentResolver.openFileDescriptor(uri, "r")
} catch (e: FileNotFoundException) {
    SdkLogger.warning("ContextEx", "Cannot open $uri", e)
    null
}

/**
 * Null when the returned service is not an InputMethodManager.
 */
fun Context.getInputMethodManager(): InputMethodManager? =
    getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

/**
 * The id of the resource [name] of [type] ("drawable", "string"...), or null when there is none.
 */
fun Context.getResourceByName(identifier: String, type: String): Int? =
    resources.getIdentifier(identifier, type, packageName).takeIf { it != 0 }

/**
 * The resource id the theme attribute [attr] points at.
 */
fun Context.getResIdFromThemeAttribute(@AttrRes attr: Int): Int =
    TypedValue().also { theme.resolveAttribute(attr, it, true) }.resourceId

/**
 * Returns the attribute's raw data rather than a resource id, so it suits attributes that hold a
 * plain integer, such as a column count of 3.
 */
fun Context.getColumnsNumber(@AttrRes attr: Int): Int =
    TypedValue().also { theme.resolveAttribute(attr, it, true) }.data

/**
 * Null for an id with no drawable, instead of the NotFoundException.
 */
fun Context.getDrawableOrNull(@DrawableRes res: Int): Drawable? = try {
    ContextCompat.getDrawable(this, res)
} catch (e: Resources.NotFoundException) {
    null
}

/**
 * android.resource:// uri of the resource [res].
 */
fun Context.buildResourceUri(res: Int): Uri = Uri.Builder()
    .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
    .authority(resources.getResourcePackageName(res))
    .appendPath(resources.getResourceTypeName(res))
    .appendPath(resources.getResourceEntryName(res))
    .build()

/**
 * A separate JVM name is needed because the extension above already compiles to the static
 * signature buildResourceUri(Context, int).
 */
@JvmName("buildResourceUriOf")
fun buildResourceUri(context: Context, res: Int): Uri = context.buildResourceUri(res)

/**
 * Opens the system details page of this app, addressed by a package: uri.
 */
fun Activity.startApplicationSettings() = startActivity(
    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
)

/**
 * False when there is no active network (null capabilities) or when it lacks the internet
 * capability.
 */
fun ConnectivityManager.isInternetAvailable(): Boolean =
    getNetworkCapabilities(activeNetwork)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true

/**
 * Music stream volume as 0..1.
 */
fun Context.getSystemVolumeLevel(): Float {
    // 0 when the audio service cannot be obtained.
    val audioManager = getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return 0f
    val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    // Guards against a zero maximum; for example, volume 7 of a maximum of 15 gives about 0.47.
    return if (max == 0) 0f else audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() / max
}

fun Fragment.getSystemStatusBarHeight(): Int {
    // Looks up the platform's own dimen; a result of 0 means the id was not found.
    val id = resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (id > 0) resources.getDimensionPixelSize(id) else 0
}

val Fragment.systemStatusBarHeight: Int
    /**
     * Renamed because its default getter name would clash with the function above on the JVM.
     */
    @JvmName("systemStatusBarHeightOf")
    get() = getSystemStatusBarHeight()

@Throws(java.io.IOException::class)
fun AssetManager.copyFile(srcFileName: String, dstFile: File) {
    // Creates missing parent folders so the output stream can open; an existing file is
    // overwritten.
    dstFile.parentFile?.mkdirs()
    // Both streams are closed even when copying throws.
    open(srcFileName).use { input -> dstFile.outputStream().use { input.copyTo(it) } }
}

/**
 * Average color of the rows [fromY] until [toY] of [bitmap].
 */
fun getColorFromArea(fromY: Int, toY: Int, bitmap: Bitmap): Int {
    // Long sums keep many pixel values from overflowing.
    var red = 0L
    var green = 0L
    var blue = 0L
    var count = 0L
    // Samples a grid whose step is the smaller of the width and the row span, divided by 32, and
    // at least 1; width 1080 with rows 0..400 gives step 12.
    val step = maxOf(1, minOf(bitmap.width, toY - fromY) / 32)
    // Rows are clamped to the bitmap, so out-of-range bounds are tolerated; the range is empty
    // when toY is not above fromY.
    for (y in fromY.coerceAtLeast(0) until toY.coerceAtMost(bitmap.height) step step) {
        for (x in 0 until bitmap.width step step) {
            val pixel = bitmap.getPixel(x, y)
            red += Color.red(pixel)
            green += Color.green(pixel)
            blue += Color.blue(pixel)
            count++
        }
    }
    // Black when nothing was sampled, such as an empty row range or zero width.
    if (count == 0L) return Color.BLACK
    // Alpha is not averaged, so the result is opaque.
    return Color.rgb((red / count).toInt(), (green / count).toInt(), (blue / count).toInt())
}

/**
 * A message for the user about why the track was rejected; null when it is acceptable.
 */
fun TrackDataValidationResult.getDescription(context: Context): String? = when (this) {
    // The when covers every enum value, so adding a result value requires a message here.
    TrackDataValidationResult.ACCEPTABLE -> null
    TrackDataValidationResult.NETWORK_URL -> context.getString(R.string.err_track_network_url)
    TrackDataValidationResult.WRONG_PATH -> context.getString(R.string.err_track_wrong_path)
    TrackDataValidationResult.UNSUPPORTED_FORMAT -> context.getString(R.string.err_track_unsupported_format)
    TrackDataValidationResult.BROKEN_FILE -> context.getString(R.string.err_track_broken_file)
    TrackDataValidationResult.MIN_DURATION -> context.getString(R.string.err_track_min_duration)
}
