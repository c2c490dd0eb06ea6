/*
 * Describes the planes of a packed 4:2:0 frame and allocates or fills one luminance texture per
 * plane, in Y, U, V order.
 */
package com.fenriro.sdk.ve.media

import android.opengl.GLES20
import java.nio.ByteBuffer

/**
 * Loads 4:2:0 planar frames into three luminance textures (Y, U, V).
 */
object MediaGLUtils {

    /**
     * Offset, width and height of each plane. For 1280x720, Y starts at 0 (1280x720), U at 921600
     * (640x360) and V at 1152000 (640x360).
     */
    private fun planes(params: DecodeParams) = listOf(
        Triple(0, params.width, params.height),
        Triple(params.width * params.height, params.width / 2, params.height / 2),
        Triple(params.width * params.height * 5 / 4, params.width / 2, params.height / 2)
    )

    @JvmStatic
    fun createTextureStorage(params: DecodeParams, textures: IntArray) {
        planes(params).forEachIndexed { i, (_, w, h) ->
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i])
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, null)
        }
    }

    @JvmStatic
    fun updateTexturesData(params: DecodeParams, textures: IntArray, data: ByteBuffer) {
        // Rows are unpacked byte by byte, since a plane width such as 45 is not a multiple of the
        // default 4-byte alignment.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1)
        planes(params).forEachIndexed { i, (offset, w, h) ->
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i])
            data.position(offset)
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, w, h, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, data)
        }
        // Restores position 0, which the per-plane positioning moved.
        data.rewind()
    }
}
