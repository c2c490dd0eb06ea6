/*
 * Cancels any beautification through the AR effect handler, nothing more.
 */
package com.fenriro.sdk.cameraui.ui

internal suspend fun CameraViewModel.handleBeautyMask() {
    arEffectHandler.cancelBeautification()
}
