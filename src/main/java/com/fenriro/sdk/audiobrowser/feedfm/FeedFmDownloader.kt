/*
 * Downloads a remote track into the draft's audio directory as an mp3 file and reports the outcome
 * as a Result. The body is fetched through the service's api with the fixed headers, streamed to
 * the file on the IO dispatcher, and the file's Uri is returned. On failure the file is deleted
 * and the error is mapped: HTTP errors go through the parser, network unavailability becomes
 * ConnectionError, and anything else becomes Unknown.
 */
package com.fenriro.sdk.audiobrowser.feedfm

import android.net.Uri
import androidx.core.net.toUri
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

class FeedFmDownloader(
    private val service: FeedFmApiService,
    private val draftManager: DraftManager,
    private val exceptionParser: ApiExceptionParser,
    private val headers: Map<String, String>,
) : SdkDownloadManager {

    override suspend fun download(remoteUri: Uri, fileName: String): Result<Uri> {
        val storageProvider = draftManager.getStorageProvider()
        // The name gets ".mp3" appended, so "song" becomes "song.mp3"; an existing file with that
        // name is not recreated.
        val outputFile = File(storageProvider.audioDir, "$fileName.mp3")
        // Network and file writes run on the IO dispatcher, so callers can suspend from any
        // context.
        return withContext(Dispatchers.IO) {
            try {
                val responseBody = service.api.downloadFile(remoteUri.toString(), headers)
                if (!outputFile.exists()) {
                    outputFile.createNewFile()
                }
                responseBody.byteStream().saveToFile(outputFile.absolutePath)
                Result.Data(outputFile.toUri())
            } catch (e: HttpException) {
                SdkLogger.warning("FeedFm", "Error while downloading track: ${e.message}")
                // Deleting here keeps a partly written file from being left in audioDir.
                outputFile.delete()
                Result.Failure(
                    exception = exceptionParser.parse(ApiException(e.code(), e.message()))
                )
            } catch (e: VideoEditorNetworkUnavailableException) {
                SdkLogger.warning("FeedFm", "Error while downloading track: ${e.message}")
                outputFile.delete()
                Result.Failure(exception = TrackLoadingException.ConnectionError())
            } catch (e: Exception) {
                SdkLogger.warning("FeedFm", "Error while downloading track: ${e.message}")
                outputFile.delete()
                Result.Failure(exception = TrackLoadingException.Unknown())
            }
        }
    }
}
