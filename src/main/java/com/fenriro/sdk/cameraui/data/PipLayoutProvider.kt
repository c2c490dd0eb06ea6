package com.fenriro.sdk.cameraui.data

import android.util.Size
import com.fenriro.sdk.cameraui.domain.PipLayoutSettings

/**
 * Layouts offered for picture-in-picture recording, for the given top inset and render size.
 */
interface PipLayoutProvider {
    fun provide(insetsOffset: Int, screenSize: Size): List<PipLayoutSettings>
}
