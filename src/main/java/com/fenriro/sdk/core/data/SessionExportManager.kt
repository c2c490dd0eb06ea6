package com.fenriro.sdk.core.data

import android.os.Bundle
import java.io.File
import java.io.IOException

/**
 * A file produced by export is what import accepts. Failures can either throw or come back in the
 * Result.
 */
interface SessionExportManager {

    /**
     * Exports [draft] into a container.
     *
     * @param draft to export
     * @param dest where to save the container, optional
     * @param extras additional export parameters
     */
    @Throws(IOException::class)
    fun `export`(draft: Draft, dest: File? = null, extras: Bundle): Result<File>

    /**
     * Import the container exported with [export].
     *
     * @param file file to import
     * @param extras additional import parameters
     */
    @Throws(InterruptedException::class)
    fun `import`(file: File, extras: Bundle): Result<Draft>
}
