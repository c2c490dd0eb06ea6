/*
 * Supplies camera and video effect players, clears the camera one, and reports whether effects can
 * be applied.
 */
package com.fenriro.sdk.core

import android.util.Size

interface AREffectPlayerProvider {

    fun provideCameraEffectPlayer(): EditorEffectPlayer
    fun provideVideoEffectPlayer(size: Size): EditorEffectPlayer
    fun clearCameraEffectPlayer()
    fun canApplyEffects(): Boolean
}
