package com.fenriro.sdk.veui.ui.widget

import com.fenriro.sdk.core.effects.Effect

/**
 * Told when the user presses (starts), releases (stops) or downloads an effect.
 */
interface ActionableViewCallback {
    fun onDownloadEffect(effect: Effect)
    fun onStartEffect(effect: Effect)
    fun onStopEffect(effect: Effect)
}
