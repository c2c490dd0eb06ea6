/*
 * Names the pixel layout of image data; RGBA_8888 is the only value.
 */
package com.fenriro.sdk.core.params

enum class PixelFormatType {
    RGBA_8888
}
