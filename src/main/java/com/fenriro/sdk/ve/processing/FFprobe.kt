/*
 * Runs ffprobe at error log level with the given arguments and the input path last, where a
 * non-file Uri is first copied into the cache. It returns the standard output and throws
 * FFmpegException with the error text on a nonzero exit.
 */
package com.fenriro.sdk.ve.processing

import android.content.Context
import android.net.Uri
import kotlin.concurrent.thread

/**
 * Runs the ffprobe command line tool and returns what it prints.
 */
class FFprobe(private val context: Context) {

    @Throws(FFmpegException::class)
    fun probe(uri: Uri, vararg args: String): String {
        val process = try {
            ProcessBuilder(listOf(BINARY, "-v", "error") + args + FFmpeg.inputPath(context, uri)).start()
        } catch (e: java.io.IOException) {
            throw FFmpegException("Cannot start $BINARY", e)
        }
        var log = ""
        // Stderr is drained on its own thread while stdout is read, so neither pipe can fill up
        // and stall ffprobe.
        val errorReader = thread { log = process.errorStream.bufferedReader().readText() }
        val output = process.inputStream.bufferedReader().readText()
        // Joining first ensures log holds the whole error text before it is used.
        errorReader.join()
        if (process.waitFor() != 0) throw FFmpegException(log)
        return output
    }

    companion object {
        const val BINARY = "ffprobe"
    }
}
