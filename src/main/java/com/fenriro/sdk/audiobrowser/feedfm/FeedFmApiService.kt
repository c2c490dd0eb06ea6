/*
 * Builds a Retrofit client for the catalog base URL on the first access of api. It is backed by
 * OkHttp with a disk response cache, header logging and 20-second timeouts. The lazy properties
 * use LazyThreadSafetyMode.NONE, so the first access must come from one thread at a time.
 */
package com.fenriro.sdk.audiobrowser.feedfm

import android.content.Context
import com.fenriro.sdk.core.ext.SdkLogger
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.logging.HttpLoggingInterceptor
import okhttp3.Interceptor
import retrofit2.converter.moshi.MoshiConverterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit

class FeedFmApiService(
    private val context: Context,
    private val networkAvailabilityInterceptor: Interceptor,
    private val baseUrl: String = BASE_URL,
) {

    val api by lazy(LazyThreadSafetyMode.NONE) {
        feedFmRetrofit.create(FeedFmApi::class.java)
    }

    private val feedFmRetrofit by lazy(LazyThreadSafetyMode.NONE) {
        buildRetrofit()
    }

    private fun buildRetrofit(): Retrofit {
        return Retrofit.Builder()
            .client(buildHttpClient().build())
            .baseUrl(baseUrl)
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
    }

    private val logInterceptor by lazy(LazyThreadSafetyMode.NONE) {
        // The HEADERS level logs request and response lines and headers but no bodies, so streamed
        // downloads are not read into the log.
        HttpLoggingInterceptor { message ->
            SdkLogger.debug(TAG, message)
        }.setLevel(HttpLoggingInterceptor.Level.HEADERS)
    }

    private fun buildHttpClient(): OkHttpClient.Builder {
        // The supplied interceptor is added before the logging one, so it runs first on each call.
        // Both are application interceptors, so they run before the response cache is consulted.
        return OkHttpClient().newBuilder()
            .addInterceptor(networkAvailabilityInterceptor)
            // 10 MiB HTTP response cache
            .cache(Cache(context.cacheDir, 10 * 1024 * 1024))
            .addInterceptor(logInterceptor)
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
    }

    companion object {
        const val BASE_URL = "https://audio-content.example"
        const val TAG = "FeedFm"
        /**
         * The same value in seconds is applied separately to connect, read and write.
         */
        private const val DEFAULT_TIMEOUT = 20L
    }
}
