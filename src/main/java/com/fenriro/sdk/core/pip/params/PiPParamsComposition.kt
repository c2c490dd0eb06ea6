/*
 * Holds an ordered list of picture-in-picture sources. DEFAULT has a single camera source whose
 * frame callback returns the full draw area with no shape, and DEFAULT_2 refers to that same
 * object.
 */
package com.fenriro.sdk.core.pip.params

import android.graphics.Rect

data class PiPParamsComposition(
    val params: List<PiPParamsSource>,
) {
    companion object {
        // Camera source takes whole output buffer
        @JvmField
        val DEFAULT: PiPParamsComposition = PiPParamsComposition(
            params = listOf(
                PiPParamsSource(
                    type = PiPParamsSourceType.CAMERA,
                    fitSizeFrame = getDrawData@{ drawSize, _ ->
                        return@getDrawData PiPParamsSourceDrawData(
                            rect = Rect(0, 0, drawSize.width, drawSize.height),
                            shape = null,
                        )
                    }
                )
            )
        )
    
        /**
         * The same composition under the name the Java code uses.
         */
        @JvmField
        val DEFAULT_2: PiPParamsComposition = DEFAULT
    }
}
