/*
 * Builds one Retrofit ResourcesApi on first use. It runs over an OkHttp client with the given
 * connect, read and write timeouts in seconds, and adds body-level logging only when enabled.
 */
package com.fenriro.sdk.effectplayer.adapter

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

/**
 * A service for resources API requests
 */
internal class FenriroResourceApiService(
    private val isLoggingEnabled: Boolean = false,
    private val connectTimeout: Long = DEFAULT_TIMEOUT,
    private val readTimeout: Long = DEFAULT_TIMEOUT,
    private val writeTimeout: Long = DEFAULT_TIMEOUT,
) {
    /**
     * Read only inside getOkHttpClient, which runs within resourcesApi's synchronized lazy
     * initializer, so no locking is needed here.
     */
    private val loggingInterceptor: HttpLoggingInterceptor by lazy(LazyThreadSafetyMode.NONE) {
        HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY }
    }

    /**
     * Default synchronized lazy, so the client and Retrofit instance are built once per service.
     */
    val resourcesApi: ResourcesApi by lazy {
        getRetrofit().create(ResourcesApi::class.java)
    }

    private fun getOkHttpClient(): OkHttpClient.Builder =
        OkHttpClient()
            .newBuilder()
            .apply {
                // The defaults of 300 allow five minutes for each phase.
                connectTimeout(connectTimeout, TimeUnit.SECONDS)
                readTimeout(readTimeout, TimeUnit.SECONDS)
                writeTimeout(writeTimeout, TimeUnit.SECONDS)
                if (isLoggingEnabled) {
                    addInterceptor(loggingInterceptor)
                }
            }

    private fun getRetrofit(): Retrofit = Retrofit
        .Builder()
        .client(getOkHttpClient().build())
        // Placeholder base url, requests use full urls
        .baseUrl("http://localhost/")
        .build()

    internal companion object {
        private const val DEFAULT_TIMEOUT = 300L // 300 secs
    }
}
