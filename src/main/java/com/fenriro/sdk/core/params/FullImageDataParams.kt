/*
 * Carries one input frame, either a camera Image or a Bitmap, plus its orientation settings. The
 * primary constructor is private, so the two public constructors are the only way in, and each
 * sets exactly one source.
 */
package com.fenriro.sdk.core.params

import android.graphics.Bitmap
import android.media.Image

/**
 * A full camera frame ([image]) or photo ([bitmap]) with how it is oriented.
 */
class FullImageDataParams private constructor(
    val image: Image?,
    val bitmap: Bitmap?,
    val cameraOrientation: CameraOrientation,
    val requireMirroring: Boolean,
    val faceOrientation: Int
) {
    constructor(image: Image, cameraOrientation: CameraOrientation, requireMirroring: Boolean, faceOrientation: Int) :
        this(image, null, cameraOrientation, requireMirroring, faceOrientation)

    constructor(bitmap: Bitmap, cameraOrientation: CameraOrientation, requireMirroring: Boolean, faceOrientation: Int) :
        this(null, bitmap, cameraOrientation, requireMirroring, faceOrientation)

    /**
     * The image takes precedence; the bitmap is read only for frames built from a Bitmap.
     */
    val width: Int
        get() = image?.width ?: bitmap!!.width

    val height: Int
        get() = image?.height ?: bitmap!!.height
}
