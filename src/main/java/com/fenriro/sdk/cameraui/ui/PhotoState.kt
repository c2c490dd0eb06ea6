/*
 * Three singleton photo states, Idle, Countdown and Capture, compared by identity.
 */
package com.fenriro.sdk.cameraui.ui

sealed class PhotoState {
    object Idle : PhotoState()
    object Countdown : PhotoState()
    object Capture : PhotoState()
}
