/*
 * Downloads one audio file into the draft storage audio folder and returns its local file URI
 * wrapped in Result. The call waits briefly, fetches the body through MubertApi, and streams it to
 * a file named from the caller's name plus the remote file extension. Every failure is logged,
 * deletes the partly written file and becomes a Result.Failure: HTTP errors go through the
 * ApiExceptionParser, the network-unavailable exception becomes ConnectionError, and anything else
 * becomes Unknown. The work runs on the IO dispatcher.
 */
package com.fenriro.sdk.audiobrowser.mubert

import android.net.Uri
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.SdkDownloadManager
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.ApiExceptionParser
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.exception.VideoEditorNetworkUnavailableException
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.saveToFile
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import retrofit2.HttpException

internal class MubertDownloader(
        private val mubertApiService: MubertApiService,
        private val draftManager: DraftManager,
        private val exceptionParser: ApiExceptionParser,
) : SdkDownloadManager {

    override suspend fun download(remoteUri: Uri, fileName: String): Result<Uri> {
        // Example: a last segment of abc.mp3 with fileName track1 gives track1.mp3; with no dot
        // the whole segment is used, and with no segment the template inserts the text null.
        val key = remoteUri.lastPathSegment?.substringAfterLast('.')
        val trackFile = File(draftManager.getStorageProvider().audioDir, "$fileName.$key")

        return withContext(Dispatchers.IO) {
            try {
                // Each download waits 500 ms before its request, adding that time to every call.
                delay(DOWNLOADING_DELAY)
                val body = mubertApiService.mubertApi.downloadFile(remoteUri.toString())
                if (trackFile.exists().not()) {
                    trackFile.createNewFile()
                }
                val inputStream = body.byteStream()
                inputStream.saveToFile(trackFile.absolutePath)
                val fileUri = Uri.fromFile(trackFile)
                Result.Data(fileUri)
            } catch (error: HttpException) {
                SdkLogger.warning(LOG_TAG, "Error while downloading music track: ${error.message}")
                trackFile.delete()
                Result.Failure(
                        exceptionParser.parse(
                                ApiException(
                                        code = error.code(),
                                        text = error.message()
                                )
                        )
                )
            } catch (error: VideoEditorNetworkUnavailableException) {
                SdkLogger.warning(LOG_TAG, "Error while downloading music track: ${error.message}")
                trackFile.delete()
                Result.Failure(
                        TrackLoadingException.ConnectionError()
                )
            } catch (error: Exception) {
                SdkLogger.warning(LOG_TAG, "Error while downloading music track: ${error.message}")
                trackFile.delete()
                Result.Failure(
                        TrackLoadingException.Unknown()
                )
            }
        }
    }

    companion object {
        private const val DOWNLOADING_DELAY = 500L
        private const val LOG_TAG = "MubertDownloader"
    }
}
