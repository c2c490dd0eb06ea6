package com.fenriro.sdk.core.pip.params

import android.util.Size

/**
 * One source of a composition: [fitSizeFrame] gives where it is drawn for an output (draw) size
 * and the source's own frame size.
 */
class PiPParamsSource(
    val type: PiPParamsSourceType,
    @get:JvmName("getDrawData")
    val fitSizeFrame: (drawSize: Size, sourceSize: Size) -> PiPParamsSourceDrawData
)
