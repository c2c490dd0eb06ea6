/*
 * Builds a FileObserver that hands each event and its path to a caller-supplied lambda, choosing
 * the constructor that the running Android version offers.
 */
package com.fenriro.sdk.core.data

import android.os.Build
import android.os.FileObserver
import java.io.File

object FileObserverFactory {

    fun createInstance(
            file: File,
            mask: Int,
            callback: (event: Int, path: String?) -> Unit
    ): FileObserver {
        // From Android 10 (API 29) the File constructor is used; older releases only accept a path
        // string, so the absolute path is passed instead.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            object : FileObserver(file, mask) {
                @Suppress("OVERRIDE_DEPRECATION")
                override fun onEvent(event: Int, path: String?) {
                    callback(event, path)
                }
            }
        } else {
            object : FileObserver(file.absolutePath, mask) {
                @Suppress("OVERRIDE_DEPRECATION")
                override fun onEvent(event: Int, path: String?) {
                    callback(event, path)
                }
            }
        }
    }

}
