/*
 * Decides whether an asset path is a directory by whether listing it returns entries.
 */
package com.fenriro.sdk.arcloud.ext

import android.content.res.AssetManager

import java.io.IOException

internal fun AssetManager.isDirectory(path: String): Boolean {
    try {
        val listFiles = this.list(path)
        if (listFiles != null) {
            // An empty, null or failed listing all give false.
            if (listFiles.isEmpty()) {
                return false
            }
            return true
        }
    } catch (e: IOException) {}
    return false
}
