/*
 * Stores the chosen camera facing as one boolean in a private SharedPreferences file, through get
 * and put extension helpers. isFacingFront returns defValue until something has been stored, and
 * true means front facing.
 */
package com.fenriro.sdk.cameraui.data

import android.content.Context
import android.content.SharedPreferences
import com.fenriro.sdk.core.ext.get
import com.fenriro.sdk.core.ext.put

class CameraPreference(context: Context) {

    private val sp: SharedPreferences = context.getSharedPreferences(CAMERA_PREFERENCE_FILE_KEY, Context.MODE_PRIVATE)

    fun isFacingFront(defValue: Boolean = false): Boolean {
        return sp.get(PREFERENCE_FACING, defValue)
    }

    fun setFacingFront(value: Boolean) {
        sp.put(PREFERENCE_FACING, value)
    }

    companion object {
        private const val CAMERA_PREFERENCE_FILE_KEY = "CAMERA_PREFERENCE"
        private const val PREFERENCE_FACING = "PREFERENCE_FACING"
    }
}
