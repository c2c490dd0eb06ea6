/*
 * Builds a single lazily created EffectsApi from Retrofit over an OkHttp client. The client runs
 * the supplied network-availability interceptor first and adds body logging only when enabled. It
 * applies the three timeouts in seconds, 30 by default. Gson converts JSON responses.
 */
package com.fenriro.sdk.arcloud.data.source.remote

import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode.NONE
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class EffectsApiService(
    private val networkAvailabilityInterceptor: Interceptor,
    private val isLoggingEnabled: Boolean = false,
    private val connectTimeout: Long = DEFAULT_TIMEOUT,
    private val readTimeout: Long = DEFAULT_TIMEOUT,
    private val writeTimeout: Long = DEFAULT_TIMEOUT,
) {

    /**
     * NONE skips locking; this is only read from getOkHttpClient, which is reached through the
     * synchronized effectsApi initializer.
     */
    private val loggingInterceptor: HttpLoggingInterceptor by lazy(NONE) {
        HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BODY
        }
    }

    private fun getOkHttpClient(): OkHttpClient.Builder =
        OkHttpClient().newBuilder()
            .addInterceptor(networkAvailabilityInterceptor)
            .connectTimeout(connectTimeout, TimeUnit.SECONDS)
            .readTimeout(readTimeout, TimeUnit.SECONDS)
            .writeTimeout(writeTimeout, TimeUnit.SECONDS)
            .apply {
                // It is added after the availability interceptor, so logging sees only requests
                // that interceptor passes on.
                if (isLoggingEnabled) {
                    addInterceptor(loggingInterceptor)
                }
            }

    // Requests pass full URLs via @Url, so the base URL is only a placeholder.
    private fun getRetrofit(): Retrofit =
        Retrofit.Builder()
            .client(getOkHttpClient().build())
            .baseUrl("http://localhost/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    /**
     * The default lazy is synchronized, so the client and Retrofit are built once, on first
     * access.
     */
    val effectsApi: EffectsApi by lazy {
        getRetrofit().create(EffectsApi::class.java)
    }

    companion object {
        private const val DEFAULT_TIMEOUT = 30L
    }
}
