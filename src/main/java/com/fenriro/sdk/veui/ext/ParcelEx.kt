/*
 * Reads a Parcelable and casts it to T, throwing IllegalArgumentException when it is null or not a
 * T.
 */
package com.fenriro.sdk.veui.ext

import android.os.Parcel
import android.os.Parcelable

@Suppress("UNCHECKED_CAST", "BanuDeprecatedApi")
fun <T : Parcelable> Parcel.readParcelableOrException(classLoader: ClassLoader?) =
    readParcelable(classLoader) as? T
        ?: throw IllegalArgumentException("Parcelable for given class loader is not exist")
