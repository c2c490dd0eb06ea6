/*
 * Two singleton modes, Video and Photo, so a when over them can omit else.
 */
package com.fenriro.sdk.cameraui.ui

sealed class RecordMode {
    object Video : RecordMode()
    object Photo : RecordMode()
}
