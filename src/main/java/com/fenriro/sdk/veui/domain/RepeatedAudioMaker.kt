package com.fenriro.sdk.veui.domain

import java.io.File

/**
 * Writes into dstFile the srcFile audio played repeatCount times over, or returns null on failure.
 */
interface RepeatedAudioMaker {
    fun make(srcFile: File, dstFile: File, repeatCount: Double): File?
}
