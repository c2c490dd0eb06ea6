package com.fenriro.sdk.veui.domain

import android.content.Context
import android.net.Uri
import com.fenriro.sdk.ve.media.AudioDecodeWork
import com.fenriro.sdk.ve.media.WavWriter
import java.io.File
import kotlin.math.roundToInt

internal class WavRepeatedAudioMaker(private val context: Context) : RepeatedAudioMaker {
    override fun make(srcFile: File, dstFile: File, repeatCount: Double): File? {
        // A repeat count of one or less needs no repeating, so the source file itself is returned
        // and dstFile is not written.
        if (repeatCount <= 1.0) return srcFile
        val uri = Uri.fromFile(srcFile)
        val audioData = AudioDecodeWork.decode(context, uri, AudioDecodeWork.Mode.AS_IS) ?: return null

        val sourceBuffer = audioData.byteBuffer
        val sourceSize = sourceBuffer.limit()
        val sourceByteArray = ByteArray(sourceSize)
        sourceBuffer.get(sourceByteArray)
        // Example: 1000 source bytes at repeatCount 2.5 give 2500 bytes, two whole copies plus 500.
        val destSize = (sourceSize * repeatCount).roundToInt()


        ByteArray(destSize).let {
            var from = 0
            var to = 0
            var toCopy = sourceSize
            // Fill the destination with whole copies of the source; the last copy is cut to fit
            while (true) {
                sourceByteArray.copyInto(it, to, from, toCopy)
                to += toCopy
                if (destSize - to < sourceSize) toCopy = destSize % sourceSize else toCopy = sourceSize
                if (to >= destSize) break
            }
            WavWriter.makeWav(dstFile, it, audioData.channels, audioData.sampleRate)
        }
        return dstFile
    }
}
