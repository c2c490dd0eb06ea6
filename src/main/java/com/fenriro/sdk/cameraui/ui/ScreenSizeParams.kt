/*
 * Pairs an integer top offset with a render Size, so two instances with the same values are equal.
 */
package com.fenriro.sdk.cameraui.ui

import android.util.Size

internal data class ScreenSizeParams(val topOffset: Int, val renderSize: Size)
