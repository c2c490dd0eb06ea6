package com.fenriro.sdk.cameraui.domain

/**
 * An action that changes a PiP layout; shown as a button with this icon and text.
 */
interface PipLayoutAction {
    val iconRes: Int
    val stringRes: Int
}
