/*
 * Runs a suspend request block on the IO dispatcher and turns thrown exceptions into
 * Result.Failure values carrying a TrackLoadingException, logging each as a warning, so callers
 * get a Result instead of an exception.
 */
package com.fenriro.sdk.audiobrowser.ext

import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.core.exception.VideoEditorNetworkUnavailableException
import com.fenriro.sdk.core.ext.SdkLogger
import java.net.ConnectException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

private const val LOG_TAG = "AudioBrowserApi"

@Suppress("BlockingMethodInNonBlockingContext")
internal suspend fun <T> makeSafeApiCall(block: suspend () -> Result<T>): Result<T> {
    return withContext(Dispatchers.IO) {
        try {
            block.invoke()
        } catch (e: HttpException) {
            SdkLogger.warning(LOG_TAG, "Cannot execute api request: http", e)
            Result.Failure(TrackLoadingException.ClientError())
        } catch (e: VideoEditorNetworkUnavailableException) {
            SdkLogger.warning(LOG_TAG, "Cannot execute api request: network unavailable", e)
            Result.Failure(TrackLoadingException.ConnectionError())
        } catch (e: ConnectException) {
            SdkLogger.warning(LOG_TAG, "Cannot execute api request: connection", e)
            Result.Failure(TrackLoadingException.ConnectionError())
        } catch (e: Exception) {
            SdkLogger.warning(LOG_TAG, "Cannot execute api request", e)
            Result.Failure(TrackLoadingException.Unknown())
        }
    }
}
