package com.fenriro.sdk.core.pip

/**
 * The latest frame of a picture-in-picture source: its texture and how to sample it.
 */
class PictureInPictureDrawData(
    val textureId: Int,
    val isTextureExternal: Boolean,
    val isFlipVertical: Boolean,
    val textureMatrix: FloatArray,
    val width: Int,
    val height: Int
)
