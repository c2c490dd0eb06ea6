/*
 * Downloads a remote audio file through the Soundstripe API service into the draft's audio
 * directory and returns the local file Uri as a Result. All the work runs on the IO dispatcher.
 * Each catch branch logs the error, deletes the destination file and maps the error to a
 * TrackLoadingException: HTTP errors go through the parser, network loss becomes ConnectionError,
 * and anything else becomes Unknown.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import android.net.Uri
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.SdkDownloadManager
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.ApiExceptionParser
import com.fenriro.sdk.audiobrowser.mubert.ApiException
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.exception.VideoEditorNetworkUnavailableException
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.saveToFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import java.io.File

class SoundstripeDownloader(
    private val soundstripeApiService: SoundstripeApiService,
    private val draftManager: DraftManager,
    private val exceptionParser: ApiExceptionParser
) : SdkDownloadManager {

    override suspend fun download(remoteUri: Uri, fileName: String): Result<Uri> {
        // ".mp3" is always appended, so a fileName of "song" yields song.mp3 in the audio
        // directory.
        val destinationFile = File(draftManager.getStorageProvider().audioDir, "$fileName.mp3")
        return withContext(Dispatchers.IO) {
            try {
                soundstripeApiService.api
                    .downloadFile(remoteUri.toString())
                    .also {
                        // This runs only after downloadFile returns, so a request that throws
                        // creates no new empty file.
                        if (!destinationFile.exists()) {
                            destinationFile.createNewFile()
                        }
                    }
                    .byteStream()
                    .saveToFile(destinationFile.absolutePath)
                val uri = Uri.fromFile(destinationFile)
                Result.Data(uri)
            } catch (e: HttpException) {
                SdkLogger.warning(LOG_TAG, "Error while downloading track: ${e.message}")
                // Deleting the file drops whatever was partly written, so a failed download leaves
                // no broken audio file on disk.
                destinationFile.delete()
                // The HTTP status code and message go to the parser, which picks the specific
                // TrackLoadingException.
                val trackLoadingException = exceptionParser.parse(ApiException(e.code(), e.message()))
                Result.Failure(trackLoadingException)
            } catch (e: VideoEditorNetworkUnavailableException) {
                SdkLogger.warning(LOG_TAG, "Error while downloading track: ${e.message}")
                destinationFile.delete()
                val connectionError = TrackLoadingException.ConnectionError()
                Result.Failure(connectionError)
            } catch (e: Exception) {
                SdkLogger.warning(LOG_TAG, "Error while downloading track: ${e.message}")
                destinationFile.delete()
                val unknownException = TrackLoadingException.Unknown()
                Result.Failure(unknownException)
            }
        }
    }

    companion object {
        private const val LOG_TAG = "SoundstripeDownloader"
    }
}
