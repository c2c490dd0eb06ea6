/*
 * Builds a Retrofit client for the Soundstripe gateway the first time api is read and exposes it
 * as a SoundstripeApi. The lazy chain runs api, then soundstripe, then the OkHttp builder, then
 * logInterceptor, so nothing is constructed before that first read. Application interceptors check
 * network availability and log full bodies through SdkLogger, after which AddHeaderInterceptor
 * adds the license header. Connect, read and write timeouts are each 60 seconds.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.fenriro.sdk.core.ext.SdkLogger
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit

class SoundstripeApiService(
    private val networkAvailabilityInterceptor: Interceptor,
    private val baseUrl: String = BASE_URL
) {

    /**
     * NONE adds no locking, so first access is expected from one thread at a time.
     */
    val api: SoundstripeApi by lazy(LazyThreadSafetyMode.NONE) {
        soundstripe.create(SoundstripeApi::class.java)
    }

    private val soundstripe: Retrofit by lazy(LazyThreadSafetyMode.NONE) {
        provideSoundstripeRetrofit()
    }

    private val logInterceptor: HttpLoggingInterceptor by lazy(LazyThreadSafetyMode.NONE) {
        HttpLoggingInterceptor { SdkLogger.debug("SoundstripeApi", it) }
            .setLevel(HttpLoggingInterceptor.Level.BODY)
    }

    private fun provideMusicLibraryOkHttpClientBuilder(): OkHttpClient.Builder {
        // The auth header is added as a network interceptor, after the logging interceptor has run
        val builder: OkHttpClient.Builder = OkHttpClient().newBuilder()
            .addInterceptor(networkAvailabilityInterceptor)
            .addInterceptor(logInterceptor)
            .addNetworkInterceptor(AddHeaderInterceptor())

        return builder
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
    }

    private fun provideSoundstripeRetrofit(): Retrofit {
        return Retrofit.Builder()
            .client(provideMusicLibraryOkHttpClientBuilder().build())
            .baseUrl(baseUrl)
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
    }

    companion object {
        private const val DEFAULT_TIMEOUT: Long = 60

        const val BASE_URL = "https://audio-gateway.example"

        const val TAG = "SoundstripeApi"
        /**
         * AddHeaderInterceptor reads this constant, so the header name is defined in one place.
         */
        const val AUTH_HEADER_NAME = "x-authorization"
    }

}
