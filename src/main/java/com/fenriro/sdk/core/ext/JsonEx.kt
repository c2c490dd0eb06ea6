/*
 * Null-returning wrappers around org.json getters, plus array mapping helpers. When the key is
 * missing or its value cannot be coerced, the getter throws JSONException, which is logged under
 * the JsonEx tag and turned into null.
 */
package com.fenriro.sdk.core.ext

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

fun JSONObject.getObjectOrNull(key: String): JSONObject? {
    try {
        return getJSONObject(key)
    } catch (e: JSONException) {
        SdkLogger.warning(TAG, "Key: $key not exist")
    }
    return null
}

fun JSONObject.getJSONArrayOrNull(key: String): JSONArray? {
    try {
        return getJSONArray(key)
    } catch (e: JSONException) {
        SdkLogger.warning(TAG, "Key: $key not exist")
    }
    return null
}

/**
 * A JSON null comes back from getString as the text "null", so it maps to null, and so does a
 * literal "null" string.
 */
fun JSONObject.getStringOrNull(key: String): String? {
    var result: String? = null
    try {
        getString(key)?.let {
            if (it != "null") {
                result = it
            }
        }
    } catch (e: JSONException) {
        SdkLogger.warning(TAG, "Key: $key not exist")
    }
    return result
}

fun JSONObject.getIntOrNull(key: String): Int? {
    try {
        // org.json coerces numbers and numeric strings, so 3.9 gives 3.
        return getInt(key)
    } catch (e: JSONException) {
        SdkLogger.warning(TAG, "Key: $key not exist")
    }
    return null
}

fun JSONObject.getFloatOrNull(key: String): Float? {
    try {
        // Read as a double and narrowed, so precision beyond Float is lost.
        return getDouble(key).toFloat()
    } catch (e: JSONException) {
        SdkLogger.warning(TAG, "Key: $key not exist")
    }
    return null
}

fun JSONObject.getFloat(key: String): Float {
    // Unlike getFloatOrNull, this throws JSONException for a missing or non-numeric key.
    return getDouble(key).toFloat()
}

fun JSONObject.getBooleanOrNull(key: String): Boolean? {
    try {
        // Also accepts the strings "true" and "false" in any case.
        return getBoolean(key)
    } catch (e: JSONException) {
        SdkLogger.warning(TAG, "Key: $key not exist")
    }
    return null
}

fun JSONObject.getLongOrNull(key: String): Long? {
    try {
        return getLong(key)
    } catch (e: JSONException) {
        SdkLogger.warning(TAG, "Key: $key not exist")
    }
    return null
}

fun JSONArray.getIntArray(): IntArray {
    val list = ArrayList<Int>()
    for (it in 0 until length()) {
        // optInt yields 0 for null or non-numeric elements: [1,"x",3] gives [1,0,3].
        list.add(optInt(it))
    }
    return list.toIntArray()
}

/**
 * Returns a list containing the results of applying the given [transform] function
 * to each element in the original array.
 */
inline fun <T> JSONArray.mapObjects(transform: (json: JSONObject) -> T): List<T> {
    val result = mutableListOf<T>()
    for (i in 0 until length()) {
        // getJSONObject throws for a non-object element, which aborts the whole mapping.
        result.add(transform(getJSONObject(i)))
    }
    return result
}

inline fun <T : Any> JSONArray.mapNotNullObjects(transform: (json: JSONObject) -> T?): List<T> {
    val result = mutableListOf<T>()
    for (i in 0 until length()) {
        // Elements the transform maps to null are dropped.
        transform(getJSONObject(i))?.let(result::add)
    }
    return result
}

inline fun <T> JSONArray.map(transform: (json: JSONArray, Int) -> T): List<T> {
    val result = mutableListOf<T>()
    for (i in 0 until length()) {
        // The array and the index are passed, so the transform chooses the getter for the
        // element's type.
        result.add(transform(this, i))
    }
    return result
}

private const val TAG = "JsonEx"
