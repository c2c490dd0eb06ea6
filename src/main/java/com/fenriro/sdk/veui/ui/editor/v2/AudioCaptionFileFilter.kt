/*
 * Checks the whole path string, so it must end in m4a and contain caption_ anywhere, even in a
 * directory name.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import java.io.File

/**
 * Matches caption audio files.
 */
private object AudioCaptionFileFilter : (File) -> Boolean {
    override fun invoke(file: File): Boolean {
        return file.toString().endsWith("m4a") && file.toString().contains("caption_")
    }
}
