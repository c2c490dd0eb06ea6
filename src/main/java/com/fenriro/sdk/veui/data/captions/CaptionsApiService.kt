/*
 * Holds the captions API key and the upload and transcribe URLs taken from a Bundle, and builds a
 * Retrofit CaptionsApi from them. initialize() must run first: until then, or when either URL is
 * rejected, captionsApi stays null and the URL getters return empty strings. Each initialize()
 * merges the extras with the values stored before and re-checks both URLs. It then builds an
 * OkHttp client with the network-availability and logging interceptors, in that order.
 */
package com.fenriro.sdk.veui.data.captions

import android.net.Uri
import android.os.Bundle
import com.fenriro.sdk.core.data.ExternalApiServiceInitializer
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.isNetworkUrl
import java.util.concurrent.TimeUnit
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.converter.moshi.MoshiConverterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import okhttp3.Interceptor

internal class CaptionsApiService(
    private val networkAvailabilityInterceptor: Interceptor,
) : ExternalApiServiceInitializer {

    companion object {
        const val TAG = "CaptionsApi"

        const val ARG_API_KEY = "ARG_API_KEY"
        const val ARG_CAPTIONS_TRANSCRIBE_URL = "ARG_CAPTIONS_TRANSCRIBE_URL"
        const val ARG_CAPTIONS_UPLOAD_URL = "ARG_CAPTIONS_UPLOAD_URL"

        /**
         * Seconds; the same limit is applied separately to connect, read and write.
         */
        private const val DEFAULT_TIMEOUT = 300L
    }

    /**
     * These three are null until initialize() runs; a URL that fails parsing or the scheme check
     * is also stored as null.
     */
    private var storedApiKey: String? = null
    private var storedTranscribeUrl: String? = null
    private var storedUploadUrl: String? = null

    /**
     * Built by initialize() from the URLs it is given; null before it or with missing URLs.
     */
    var captionsApi: CaptionsApi? = null
        private set

    /**
     * No locking is needed: it is only read while building the client in initialize().
     */
    private val logInterceptor by lazy(LazyThreadSafetyMode.NONE) {
        HttpLoggingInterceptor { SdkLogger.debug(TAG, it) }
            .setLevel(HttpLoggingInterceptor.Level.BODY)
    }

    @Suppress("SameParameterValue")
    private fun provideCaptionsOkHttpClientBuilder(): OkHttpClient.Builder =
        OkHttpClient().newBuilder()
            .addInterceptor(networkAvailabilityInterceptor)
            .addInterceptor(logInterceptor)
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)

    private fun provideCaptionsRetrofit(): Retrofit? =
        if (storedUploadUrl.isNullOrBlank() || storedTranscribeUrl.isNullOrBlank()) {
            SdkLogger.warning(TAG, "Cannot create captions service: not initialized")
            null
        } else {
            val client = provideCaptionsOkHttpClientBuilder().build()
            Retrofit.Builder()
                .apply {
                    client(client)
                    // The base URL is fixed here and is not taken from the stored upload or
                    // transcribe URLs.
                    baseUrl("http://localhost/")
                    addConverterFactory(MoshiConverterFactory.create())
                }
                .build()
        }

    /**
     * These getters turn null into "", so callers get an empty string rather than null when
     * nothing valid was stored.
     */
    val apiKey: String
        get() = storedApiKey.orEmpty()
    val transcribeUrl: String
        get() = storedTranscribeUrl.orEmpty()
    val uploadUrl: String
        get() = storedUploadUrl.orEmpty()

    override fun initialize(extras: Bundle) {
        // A value the extras lack keeps the one given before (the host's aiCaptions config).
        storedApiKey = extras.getString(ARG_API_KEY, storedApiKey.orEmpty())
        // When the extras lack the key, the stored URL is the default. A URL rejected once is
        // stored as null, so a later call without this key passes "" and does not bring it back.
        // Returning null from mapCatching is still a success, so onFailure logs only thrown parse
        // errors.
        storedUploadUrl = runCatching { Uri.parse(extras.getString(ARG_CAPTIONS_UPLOAD_URL, storedUploadUrl.orEmpty())) }
            .mapCatching { uri ->
                if (uri.isNetworkUrl()) {
                    uri.toString()
                } else {
                    SdkLogger.warning(TAG, "Cannot find Caption Upload API Url: invalid scheme")
                    null
                }
            }
            .onFailure { SdkLogger.warning(TAG, "Cannot find Caption Upload API Url: parsing") }
            .getOrNull()
        storedTranscribeUrl = runCatching { Uri.parse(extras.getString(ARG_CAPTIONS_TRANSCRIBE_URL, storedTranscribeUrl.orEmpty())) }
            .mapCatching { uri ->
                if (uri.isNetworkUrl()) {
                    uri.toString()
                } else {
                    SdkLogger.warning(TAG, "Cannot find Caption Transcribe API Url: invalid scheme")
                    null
                }
            }
            .onFailure { SdkLogger.warning(TAG, "Cannot find Caption Transcribe API Url: parsing") }
            .getOrNull()

        // The API key itself is never written to the log
        val maskedApiKey = if (storedApiKey.isNullOrEmpty()) "" else "***"
        SdkLogger.debug(TAG, "Initialized: uploadUrl = $storedUploadUrl, transcribeUrl = $storedTranscribeUrl, apiKey = $maskedApiKey")
        // This runs on every initialize(), so a call that leaves a URL invalid resets a previously
        // built captionsApi to null.
        captionsApi = provideCaptionsRetrofit()?.create(CaptionsApi::class.java)
    }

}
