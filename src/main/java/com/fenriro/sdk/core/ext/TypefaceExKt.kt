package com.fenriro.sdk.core.ext

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Typeface
import androidx.annotation.ArrayRes
import androidx.core.content.res.ResourcesCompat

/**
 * Extract fonts from the resource id containing fonts. Should point to standard android array.xml resource
 * containing sub-arrays inside.
 * @param context application context
 * @param fontsArrayResId resource id with array of fonts to be extracted
 * @return list of fonts - triple<font family name, typeface, font resource>.
 */
fun extractFonts(
    context: Context,
    @ArrayRes fontsArrayResId: Int
): List<Triple<String, Typeface, Int>> {
    // Each outer item must be a sub-array: index 0 holds the family name, index 1 the font
    // resource.
    return try {
        val fontsTypedArray: TypedArray = context.resources.obtainTypedArray(fontsArrayResId)
        val fontsList = mutableListOf<Triple<String, Typeface, Int>>()

        for (i in 0 until fontsTypedArray.length()) {
            // A zero or invalid id makes obtainTypedArray throw. That entry is then logged and
            // skipped.
            getTypefaceResourceOrNull(
                context,
                fontsTypedArray.getResourceId(i, 0)
            )?.let(fontsList::add)
        }

        // Not reached if obtainTypedArray throws, since the array is never created.
        fontsTypedArray.recycle()

        fontsList
    } catch (e: Resources.NotFoundException) {
        SdkLogger.warning(TAG, "font resources array id not found")
        emptyList()
    }
}

/**
 * Reading fixed indexes 0 and 1 out of an array resource trips the ResourceType lint check.
 */
@SuppressLint("ResourceType")
private fun getTypefaceResourceOrNull(
    context: Context,
    @ArrayRes typefaceResourceId: Int
): Triple<String, Typeface, Int>? {
    return try {
        val typedArray: TypedArray = context.resources.obtainTypedArray(typefaceResourceId)
        var typeface: Triple<String, Typeface, Int>? = null
        try {
            val name = typedArray.getString(0)
            // Entries with no name or an unresolved font give null and are left out of the list.
            if (name != null) {
                val typefaceId = typedArray.getResourceId(1, 0)
                val typeFace = ResourcesCompat.getFont(context, typefaceId)
                if (typeFace != null) {
                    typeface = Triple(name, typeFace, typefaceId)
                }
            }
        } finally {
            typedArray.recycle()
        }
        typeface
    } catch (e: Resources.NotFoundException) {
        SdkLogger.warning(TAG, "Font name or typeface resource id not found")
        null
    }
}

private const val TAG = "TypefaceEx"
