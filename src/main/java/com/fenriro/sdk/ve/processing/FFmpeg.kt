package com.fenriro.sdk.ve.processing

import android.content.Context
import android.net.Uri
import java.io.File

/**
 * Runs the ffmpeg command line tool with the given arguments. The tool comes from the system
 * (on the build machine, Debian's ffmpeg package).
 */
class FFmpeg(private val context: Context) {

    /**
     * Starts ffmpeg; the caller reads its streams and waits for it.
     */
    fun execute(args: Array<String>): Process =
        ProcessBuilder(listOf(BINARY, "-nostdin") + args).start()

    /**
     * Runs ffmpeg to the end and throws [FFmpegException] when it fails.
     */
    @Throws(FFmpegException::class)
    fun run(args: Array<String>) {
        val process = try {
            execute(args)
        } catch (e: java.io.IOException) {
            throw FFmpegException("Cannot start $BINARY", e)
        }
        process.inputStream.close()
        val log = process.errorStream.bufferedReader().readText()
        if (process.waitFor() != 0) {
            throw FFmpegException(log.takeLast(500))
        }
    }

    /**
     * A path ffmpeg can open: the file of a file Uri, else a copy in the cache folder.
     */
    fun inputPath(uri: Uri): String = inputPath(context, uri)

    companion object {
        const val BINARY = "ffmpeg"

        @JvmStatic
        fun inputPath(context: Context, uri: Uri): String {
            if (uri.scheme == null || uri.scheme == "file") return requireNotNull(uri.path)
            val copy = File(context.cacheDir, "ffmpeg_input_${uri.toString().hashCode()}")
            if (!copy.exists()) {
                val part = File(context.cacheDir, copy.name + ".part")
                requireNotNull(context.contentResolver.openInputStream(uri)).use { input ->
                    part.outputStream().use { input.copyTo(it) }
                }
                part.renameTo(copy)
            }
            return copy.absolutePath
        }
    }
}
