/*
 * Wraps a captions HTTP API in two suspend calls. Upload sends an audio file and returns the value
 * of the x-transcribe-id response header, and transcribe requests captions for a given location.
 * Both read the API client and URLs from the shared CaptionsApiService at every call. Both return
 * early without a request when the client is null or the URL is empty. Network outcomes are mapped
 * to sealed result types instead of being thrown, and missing network and connection failures are
 * reported apart from other errors.
 */
package com.fenriro.sdk.veui.data.captions

import android.os.SystemClock
import com.fenriro.sdk.core.exception.VideoEditorNetworkUnavailableException
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import java.io.File
import okhttp3.RequestBody.Companion.asRequestBody
import java.net.ConnectException
import retrofit2.HttpException
import retrofit2.Response

class FenriroCaptionsLoader internal constructor(
    private val captionsService: CaptionsApiService
) : CaptionsLoader {

    override suspend fun transcribe(location: String): LoadCaptionsResult {
        // Read at each call, as the service is initialised (again) by each start of the flow
        val captionsApi = captionsService.captionsApi
        if (captionsApi == null) {
            SdkLogger.warning(TAG, "Cannot transcribe : API is not initialized")
            return LoadCaptionsResult.Failure(
                IllegalStateException(
                    "Captions API is not initialized"
                )
            )
        }

        val transcribeUrl = captionsService.transcribeUrl

        if (transcribeUrl.isEmpty()) {
            SdkLogger.warning(TAG, "Cannot upload: Transcribe API url is not set")
            return LoadCaptionsResult.Failure(
                IllegalStateException("Transcribe API url is not set")
            )
        }
        // Timing starts only after both checks pass, and the debug log below covers success and
        // every caught failure path alike.
        val startTime = SystemClock.elapsedRealtime()
        val loadCaptionsResult =
            try {
                val response: Response<CaptionsApiResponse> = captionsApi.transcribe(
                    baseUrl = transcribeUrl,
                    apiKey = captionsService.apiKey,
                    location = location,
                    keepAlive = "1"
                )
                // With Retrofit's Response, 204 and 404 arrive here rather than as exceptions. For
                // example, a 204 becomes NoContent and a 200 with a body becomes Success. Any
                // other code whose body is null, such as a 500, ends as Failure.
                if (response.code() == STATUS_CODE_NO_CONTENT) {
                    LoadCaptionsResult.NoContent
                } else if (response.code() == STATUS_CODE_NOT_FOUND) {
                    LoadCaptionsResult.NotFound
                } else {
                    response.body()?.let {
                        LoadCaptionsResult.Success(it)
                    } ?: LoadCaptionsResult.Failure(IllegalStateException("Unknown state!"))
                }
            } catch (e: HttpException) {
                // Uses the same 404 and 204 mapping as above, for calls that raise HttpException
                // instead of returning a Response.
                when (e.code()) {
                    STATUS_CODE_NOT_FOUND -> LoadCaptionsResult.NotFound
                    STATUS_CODE_NO_CONTENT -> LoadCaptionsResult.NoContent
                    else -> {
                        LoadCaptionsResult.Failure(e)
                    }
                }
            } catch (e: VideoEditorNetworkUnavailableException) {
                // Both network exceptions are caught before the general Exception handler, so they
                // yield NoInternetConnection rather than Failure.
                LoadCaptionsResult.NoInternetConnection
            } catch (e: ConnectException) {
                LoadCaptionsResult.NoInternetConnection
            } catch (e: Exception) {
                LoadCaptionsResult.Failure(e)
            }
        SdkLogger.debug(
            TAG,
            "Transcribe request time = ${SystemClock.elapsedRealtime() - startTime} ms"
        )
        return loadCaptionsResult
    }

    override suspend fun upload(
        audioSource: File,
        language: CaptionsLanguage,
        key: String
    ): CaptionsUploadResult {
        val captionsApi = captionsService.captionsApi
        // Unlike transcribe, missing configuration here is reported as NoSpeechRecognisedError,
        // not as a distinct failure.
        if (captionsApi == null) {
            SdkLogger.warning(TAG, "Cannot upload : API is not initialized")
            return CaptionsUploadResult.NoSpeechRecognisedError
        }
        val uploadUrl = captionsService.uploadUrl

        if (uploadUrl.isEmpty()) {
            SdkLogger.warning(TAG, "Cannot upload: Upload API url is not set")
            return CaptionsUploadResult.NoSpeechRecognisedError
        }

        SdkLogger.debug(TAG, "Upload to = $uploadUrl, source = $audioSource, key = $key")
        return try {
            // The file name is appended to the upload URL; for example, uploadUrl "u" and file
            // "a.m4a" give "u/a.m4a".
            val fullUrl = "$uploadUrl/${audioSource.name}"
            captionsApi.upload(
                fullUrl, language.code, captionsService.apiKey,
                audioSource.asRequestBody()
            ).run {
                val location = headers()[HEADER_LOCATION]
                // Success needs both a 2xx status and the x-transcribe-id header; a 2xx reply
                // without that header is still treated as an error.
                if (isSuccessful && location != null) {
                    CaptionsUploadResult.Success(location)
                } else {
                    SdkLogger.debug(TAG, "Uploading failed = ${code()}")
                    CaptionsUploadResult.NoSpeechRecognisedError
                }
            }
        } catch (e: VideoEditorNetworkUnavailableException) {
            SdkLogger.warning(TAG, "Cannot upload audio file", e)
            CaptionsUploadResult.InternetConnectionError
        } catch (e: ConnectException) {
            SdkLogger.warning(TAG, "Cannot upload audio file", e)
            CaptionsUploadResult.InternetConnectionError
        } catch (e: Throwable) {
            SdkLogger.warning(TAG, "Cannot upload audio file", e)
            // Any other throwable, including HTTP or I/O failures, collapses into
            // NoSpeechRecognisedError; only the two network exceptions above give
            // InternetConnectionError.
            CaptionsUploadResult.NoSpeechRecognisedError
        }
    }

    companion object {
        private const val TAG = "CaptionsApi"
        private const val STATUS_CODE_NOT_FOUND = 404
        private const val STATUS_CODE_NO_CONTENT = 204
        private const val HEADER_LOCATION = "x-transcribe-id"
    }
}
