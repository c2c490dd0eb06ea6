package com.fenriro.sdk.core.lut

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLES30
import java.nio.ByteBuffer
import kotlin.math.cbrt
import kotlin.math.roundToInt

/**
 * Color look-up tables given as images: side x side tiles of side x side pixels, red along x and
 * green along y of a tile, blue from tile to tile (e.g. 512x512 holds a 64 side table).
 */
object LutUtils {

    /**
     * The side of the table stored in a [width] x [height] image, or 0 when the size holds none.
     */
    @JvmStatic
    fun getLutSide(width: Int, height: Int): Int {
        if (width <= 0 || height <= 0) return 0
        val side = cbrt(width.toDouble() * height).roundToInt()
        return if (side.toLong() * side * side == width.toLong() * height && width % side == 0 && height % side == 0) side else 0
    }

    /**
     * The table as RGB bytes in 3D texture order: red fastest, then green, then blue.
     */
    @JvmStatic
    fun packBitmapTo3ChBuffer(bitmap: Bitmap): ByteBuffer {
        val side = getLutSide(bitmap.width, bitmap.height)
        val buffer = ByteBuffer.allocateDirect(side * side * side * 3)
        if (side == 0) return buffer
        val tilesPerRow = bitmap.width / side
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        for (b in 0 until side) {
            val tileX = b % tilesPerRow * side
            val tileY = b / tilesPerRow * side
            for (g in 0 until side) {
                for (r in 0 until side) {
                    val color = pixels[(tileY + g) * bitmap.width + tileX + r]
                    buffer.put((color shr 16 and 0xFF).toByte())
                    buffer.put((color shr 8 and 0xFF).toByte())
                    buffer.put((color and 0xFF).toByte())
                }
            }
        }
        buffer.rewind()
        return buffer
    }

    /**
     * Uploads a buffer made by [packBitmapTo3ChBuffer] of a [width] x [height] image as a 3D
     * texture and returns it.
     */
    @JvmStatic
    fun loadLUTTexture(buffer: ByteBuffer, width: Int, height: Int): Int {
        val side = getLutSide(width, height)
        val textures = IntArray(1)
        GLES20.glGenTextures(1, textures, 0)
        GLES20.glBindTexture(GLES30.GL_TEXTURE_3D, textures[0])
        GLES20.glTexParameteri(GLES30.GL_TEXTURE_3D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES30.GL_TEXTURE_3D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES30.GL_TEXTURE_3D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES30.GL_TEXTURE_3D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES30.GL_TEXTURE_3D, GLES30.GL_TEXTURE_WRAP_R, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1)
        GLES30.glTexImage3D(GLES30.GL_TEXTURE_3D, 0, GLES30.GL_RGB8, side, side, side, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, buffer)
        GLES20.glBindTexture(GLES30.GL_TEXTURE_3D, 0)
        return textures[0]
    }
}
