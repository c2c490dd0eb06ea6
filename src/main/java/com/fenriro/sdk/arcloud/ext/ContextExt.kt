package com.fenriro.sdk.arcloud.ext

import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import android.net.Uri

import androidx.annotation.AnyRes

fun Context.getDrawableResourceByName(name: String): Int? {
    val resId = try {
            resources.getIdentifier(name, "drawable", packageName)
    } catch (e: Resources.NotFoundException) {
        "Cannot get drawable resource id by name = $name"
        0
    }
    // getIdentifier returns 0 when no resource matches, so 0 from either branch maps to null.
    return if (resId != 0) resId else null
}

fun Context.getStringResourceByName(name: String): Int? {
    val resId = try {
        resources.getIdentifier(name, "string", packageName)
    } catch (e: Resources.NotFoundException) {
        "Cannot get string resource id by name = $name"
        0
    }
    return if (resId != 0) resId else null
}

@Throws(Resources.NotFoundException::class)
fun Context.getUriToResource(@AnyRes resId: Int): Uri {
    return Uri.parse(
        ContentResolver.SCHEME_ANDROID_RESOURCE
                + "://" + resources.getResourcePackageName(resId)
                + '/' + resources.getResourceTypeName(resId)
                + '/' + resources.getResourceEntryName(resId)
    )
}
