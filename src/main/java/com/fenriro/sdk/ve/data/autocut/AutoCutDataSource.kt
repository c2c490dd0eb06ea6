/*
 * Downloads auto-cut audio tracks and a zipped data bundle into app-private storage under
 * filesDir/autocut. downloadAudioTrack returns a cold flow that runs on the IO dispatcher and
 * emits Started, Progress with 0, then either Success with the saved file or Error.
 * prepareFirstTrack starts a fetch early and stores its Deferred. The next track download then
 * awaits that result instead of calling the API, whatever url it is given. downloadZipArchive
 * checks the loader's permission, fetches config.audioDataUrl, writes it to temp.zip, unpacks it
 * and deletes the archive, while track info and recommended ids come from the loader.
 */
package com.fenriro.sdk.ve.data.autocut

import android.content.Context
import com.fenriro.sdk.core.data.autocut.AutoCutTrackInfo
import com.fenriro.sdk.core.data.autocut.AutoCutTrackLoader
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.unpackZip
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.UUID

class AutoCutDataSource(
    private val context: Context,
    private val api: AutoCutApi,
    private val config: AutoCutConfig,
    private val autoCutTrackLoader: AutoCutTrackLoader
) {

    /**
     * Pending response started by prepareFirstTrack; the next track download takes it and sets
     * this back to null, so it is consumed at most once.
     */
    private var firstThemeTrack: Deferred<ResponseBody>? = null
    private val audioDataPath = context.filesDir.toString() + "/autocut"
    private val audioTracksPath = "$audioDataPath/tracks"

    val templatesPath: String
        get() = "$audioDataPath/templates"

    val segmentsPath: String
        get() = "$audioDataPath/segs"

    fun downloadAudioTrack(trackId: String, url: String): Flow<DownloadState> {
        return downloadTrackFlow(trackId, url)
    }

    private fun downloadTrackFlow(
        trackId: String,
        url: String
    ): Flow<DownloadState> {
        return flow {
            SdkLogger.debug("AutoCut", "Download track = $url")
            emit(DownloadState.Started)
            try {
                emit(DownloadState.Progress(trackId, 0))

                // Reuse the track prefetched by prepareFirstTrack, if any
                val body = if (firstThemeTrack == null) {
                    api.getData(url)
                } else firstThemeTrack!!.also { firstThemeTrack = null }.await()

                val dir = File(audioTracksPath)
                if (dir.exists() == false) {
                    dir.mkdir()
                }

                // A random UUID name gives each download its own file, so repeated downloads of
                // the same trackId never overwrite an earlier file.
                val file =
                    File("$audioTracksPath/${UUID.randomUUID()}.mp3").also {
                        SdkLogger.debug(
                            "AutoCut",
                            "Track is downloaded = $url. Save to = $it"
                        )
                    }

                // use closes the response body even when saveFile throws, and that exception
                // reaches the catch below.
                body.use { saveFile(it, file) }

                //Download and save track data complete
                emit(DownloadState.Success(trackId, file))
            } catch (ex: Exception) {
                // Any failure in fetching, awaiting or writing becomes a single Error emission, so
                // collectors see the flow complete normally rather than throw.
                SdkLogger.warning("AutoCut", "Cannot download or save audio track = $url!")
                //Send Error event
                emit(DownloadState.Error(ex.message))
            }
        }.flowOn(Dispatchers.IO)
    }

    @Throws(IOException::class)
    private fun saveFile(body: ResponseBody, targetFile: File) {
        val inputStream = body.byteStream()
        FileOutputStream(targetFile).use {
            // Copies in 192 KiB chunks, which is 196608 bytes per read.
            val buffer = ByteArray(192 * 1024)

            var offset = inputStream.read(buffer)
            // read returns -1 only at end of stream, and a 0-byte read writes nothing before the
            // loop reads again.
            while (0 <= offset) {
                it.write(buffer, 0, offset)
                offset = inputStream.read(buffer)
            }
        }
    }

    suspend fun downloadZipArchive(): Boolean {
        // Without the loader's permission nothing is fetched and the caller gets false.
        if (!autoCutTrackLoader.allowed()) {
            SdkLogger.warning(
                "AutoCut",
                "!!! THE LICENSE DOES NOT SUPPORT AI CLIPPING WITH SELECTED AUDIO PROVIDER !!!"
            )
            return false
        }

        // Fetch and unzip errors propagate to the caller, so true is returned only after both have
        // finished.
        withContext(Dispatchers.IO) {
            val body = api.getData(config.audioDataUrl)
            unzipAndSaveData(body)
        }
        return true
    }

    private suspend fun unzipAndSaveData(responseBody: ResponseBody) {
        val downloadPath = File(audioDataPath)
        downloadPath.setLastModified(System.currentTimeMillis())

        if (downloadPath.exists() == false) {
            downloadPath.mkdirs()
        }

        val zipFile = File("$audioDataPath/temp.zip")

        // On a failed write or unpack, temp.zip is deleted and the error is rethrown, so no
        // partial archive is left behind.
        try {
            saveToFile(responseBody.byteStream(), zipFile)
        } catch (e: Throwable) {
            zipFile.delete()
            throw e
        }

        try {
            unpackZip(zipFile)
        } catch (e: Throwable) {
            zipFile.delete()
            throw e
        }
        zipFile.delete()
    }

    private suspend fun saveToFile(inputStream: InputStream, targetFile: File) {
        withContext(Dispatchers.IO) {
            // Closes the network stream and the file stream once copyTo has drained the input.
            inputStream.use {
                FileOutputStream(targetFile).use { outputStream ->
                    it.copyTo(outputStream)
                }
            }
        }
    }

    suspend fun getTrackInfo(id: String): AutoCutTrackInfo? {
        return this.autoCutTrackLoader.getTrackInfo(id)
    }

    fun prepareFirstTrack(coroutineScope: CoroutineScope, url: String) {
        // async starts the fetch at once in the caller's scope. Calling this again replaces the
        // stored Deferred without cancelling the earlier one.
        firstThemeTrack = coroutineScope.async(Dispatchers.IO) { api.getData(url) }
    }

    fun extractRecommendedSoundTrackId(track: AutoCutTrack): String {
        return autoCutTrackLoader.provideRecommendedSoundTrackId(track.trackUrl, track.id)
    }
}
