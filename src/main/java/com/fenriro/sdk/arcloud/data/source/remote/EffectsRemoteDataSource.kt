/*
 * Downloads the effects list and effect archives through EffectsApi and reports every outcome as
 * an EffectsLoadingResult instead of throwing. getEffectData checks free space in
 * storageEffectsDir, then hands the body to writeEffectToMemory. That method streams the body into
 * a .zip file, unpacks it, and returns the unpacked path. HTTP failures are mapped to domain
 * exceptions by status code. All network and disk work runs on ioDispatcher.
 */
package com.fenriro.sdk.arcloud.data.source.remote

import android.os.StatFs
import com.fenriro.sdk.arcloud.data.source.EffectsServerException
import com.fenriro.sdk.arcloud.data.source.MaskNotFoundException
import com.fenriro.sdk.arcloud.data.source.NotEnoughDiskSpaceException
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.EffectsLoadingResult
import com.fenriro.sdk.arcloud.data.source.model.mapToArEffect
import com.fenriro.sdk.arcloud.ext.nameWithoutExtension
import com.fenriro.sdk.arcloud.ext.unpackZip
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.HttpException
import java.io.File
import java.io.IOException
import java.io.InputStream

class EffectsRemoteDataSource(
    private val effectsApi: EffectsApi,
    private val arEffectsCloudUrl: Lazy<String>,
    private val storageEffectsDir: File,
    private val storagePreviewsDir: File,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {
    private companion object {
        // Free space required for an effect, as a multiple of its archive size
        const val EFFECTS_LENGTH_MULTIPLIER = 3
        const val PNG_EXTENSION = ".png"
        const val ZIP_EXTENSION = ".zip"
        const val TAG = "EffectsRemoteDataSource"
    }

    /**
     * Both streams are closed after copying, including when the copy throws.
     */
    private suspend fun saveToFile(inputStream: InputStream, targetFile: File) {
        withContext(ioDispatcher) {
            inputStream.use { input ->
                targetFile.outputStream().use { fileOut ->
                    input.copyTo(fileOut)
                }
            }
        }
    }

    private suspend fun writeEffectToMemory(body: ResponseBody, name: String): EffectsLoadingResult<String> =
        withContext(ioDispatcher) {
            val archive = File(storageEffectsDir.toString() + "/" + name + ZIP_EXTENSION)
            try {
                saveToFile(body.byteStream(), archive)
                val unpackDirPath = unpackZip(archive).toString()
                EffectsLoadingResult.Success(unpackDirPath)
            } catch (e: Exception) {
                EffectsLoadingResult.Error(e)
            } finally {
                // Runs on success and on failure, so only the unpacked result stays on disk and
                // the archive never lingers.
                archive.delete()
            }
        }

    private suspend fun writePreviewToMemory(body: ResponseBody, name: String): File? =
        withContext(ioDispatcher) {
            try {
                val file = File(storagePreviewsDir.toString() + "/" + name + PNG_EXTENSION)
                saveToFile(body.byteStream(), file)
                file
            } catch (e: IOException) {
                // Nothing to do here
                null
            }
        }

    suspend fun getEffectData(url: String): EffectsLoadingResult<String> = withContext(ioDispatcher) {
        try {
            val body = effectsApi.getEffectData(url)
            val stats = StatFs(storageEffectsDir.path)
            val freeSpace = stats.availableBytes

            // Example: a 10 MB archive needs at least 30 MB free. If the length is unknown, OkHttp
            // reports -1, so the product is -3 and the check passes.
            if ((body.contentLength() * EFFECTS_LENGTH_MULTIPLIER) > freeSpace) {
                // The body will not be read, so it is closed before throwing. The exception is
                // then caught below and returned as an Error.
                body.close()
                throw NotEnoughDiskSpaceException()
            }

            writeEffectToMemory(body, url.nameWithoutExtension)
        } catch (e: HttpException) {
            // Example: 404 becomes MaskNotFoundException(404) and 503 becomes
            // EffectsServerException(503). A code outside both ranges, such as 416, keeps the
            // original HttpException.
            val exception = when (e.code()) {
                in 400..415 -> MaskNotFoundException(e.code())
                in 500..505 -> EffectsServerException(e.code())
                else -> e
            }
            EffectsLoadingResult.Error(exception)
        } catch (e: Exception) {
            EffectsLoadingResult.Error(e)
        }
    }

    suspend fun getEffectsList(): EffectsLoadingResult<List<ArEffect>> = withContext(ioDispatcher) {
        try {
            // The Lazy URL is read here, so if it has not been computed yet, that happens on
            // ioDispatcher.
            val response = effectsApi.getEffects(arEffectsCloudUrl.value)
            EffectsLoadingResult.Success(data = response.effects.map { it.mapToArEffect() })
        } catch (e: Exception) {
            EffectsLoadingResult.Error(e)
        }
    }
}
