/*
 * Reads audio facts from a Uri for the MusicDataExtractor contract. Duration comes from the
 * injected DurationExtractor, and decoded PCM samples come from AudioDecodeWork on the IO
 * dispatcher. Failures are logged and turned into fallback values, 0 or null, instead of being
 * thrown.
 */
package com.fenriro.sdk.ve.flow.music

import android.content.Context
import android.net.Uri
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.domain.SoundRawData
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.ve.media.AudioDecodeWork
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MusicDataExtractorImpl(
    private val context: Context,
    private val audioDurationExtractor: DurationExtractor,
) : MusicDataExtractor {

    override fun extractDurationMs(uri: Uri): Long {
        return try {
            audioDurationExtractor.extractDurationMilliSec(context, uri)
        } catch (t: Throwable) {
            SdkLogger.warning(TAG, "Cannot extract duration: ", t)
            0L
        }
    }

    override suspend fun extractRawData(uri: Uri, reduce: Boolean): SoundRawData? {
        return withContext(Dispatchers.IO) {
            try {
                // REDUCED mode is requested only when reduce is true; otherwise decode runs with
                // its default mode.
                val rawData = if (reduce) {
                    AudioDecodeWork.decode(
                        context = context,
                        sourceUri = uri,
                        mode = AudioDecodeWork.Mode.REDUCED,
                    )
                } else {
                    AudioDecodeWork.decode(
                        context = context,
                        sourceUri = uri,
                    )
                }

                // A null decode result passes through as null, and the short array is turned into
                // a boxed List for SoundRawData.
                rawData?.run {
                    SoundRawData(
                        sampleRate = sampleRate,
                        channel = channels,
                        samples = shortsArray.toList(),
                    )
                }
            } catch (e: IOException) {
                SdkLogger.warning(TAG, "Cannot extract sound raw data!", e)
                null
            }
        }
    }

    companion object {
        private const val TAG = "MusicDataExtractorImpl"
    }
}
