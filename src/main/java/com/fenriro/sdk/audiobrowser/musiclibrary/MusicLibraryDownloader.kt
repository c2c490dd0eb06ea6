/*
 * Downloads a remote track through the Music Library API into the draft storage's audio directory
 * as "<fileName>.mp3" and wraps the outcome in a Result. On success it returns the local file Uri.
 * On failure it deletes the local file: HTTP errors are mapped through ApiExceptionParser, network
 * unavailability becomes ConnectionError, and anything else becomes Unknown.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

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

/**
 * Downloads Music Library tracks into [com.fenriro.sdk.core.data.StorageProvider.getAudioDir].
 */
class MusicLibraryDownloader(
    private val musicLibraryApiService: MusicLibraryApiService,
    private val draftManager: DraftManager,
    private val exceptionParser: ApiExceptionParser
) : SdkDownloadManager {

    override suspend fun download(remoteUri: Uri, fileName: String): Result<Uri> {
        // The path is built before switching threads so every catch branch can delete the same
        // file; an existing file with this name does not skip the download.
        val localTrackFile = File(draftManager.getStorageProvider().audioDir, "$fileName.mp3")

        // Network and disk work run on Dispatchers.IO, so callers may suspend here from the main
        // dispatcher.
        return withContext(Dispatchers.IO) {
            return@withContext try {
                val responseBody = musicLibraryApiService.musicLibraryApi.downloadFile(remoteUri.toString())
                if (localTrackFile.exists().not()) {
                    localTrackFile.createNewFile()
                }
                responseBody.byteStream().saveToFile(localTrackFile.absolutePath)
                Result.Data(Uri.fromFile(localTrackFile))
            } catch (e: HttpException) {
                SdkLogger.warning(LOG_TAG, "Error while downloading track: ${e.message()}")
                localTrackFile.delete()
                // The status code and message are wrapped in ApiException so the parser can turn
                // them into a domain failure.
                Result.Failure(exceptionParser.parse(ApiException(e.code(), e.message())))
            } catch (e: VideoEditorNetworkUnavailableException) {
                SdkLogger.warning(LOG_TAG, "Error while downloading track: ${e.message}")
                localTrackFile.delete()
                Result.Failure(TrackLoadingException.ConnectionError())
            } catch (e: Exception) {
                SdkLogger.warning(LOG_TAG, "Error while downloading track: ${e.message}")
                localTrackFile.delete()
                Result.Failure(TrackLoadingException.Unknown())
            }
        }
    }

    companion object {
        private const val LOG_TAG = "MusicLibraryDownloader"
    }
}
