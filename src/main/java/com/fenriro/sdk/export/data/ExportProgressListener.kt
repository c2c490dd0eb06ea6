package com.fenriro.sdk.export.data

import java.io.File

/**
 * Audio may arrive before the export finishes. Progress values stay within 0..100.
 */
interface ExportProgressListener {

    /**
     * Provides audio component until export is finished
     *
     * @param file resulting audio-file
     */
    fun onAudioEncoded(file: File)

    /**
     * @param progress current progress in range 0..100
     */
    fun onProgressChanged(progress: Int)
}
