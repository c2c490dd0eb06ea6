/*
 * Builds the Retrofit client for MubertApi on first use. The OkHttp client runs the supplied
 * network-check interceptor on each request and applies one timeout to connect, read and write.
 * Reading mubertApi creates mubertRetrofit, which builds the HTTP client; nothing is built before
 * that first access.
 */
package com.fenriro.sdk.audiobrowser.mubert

import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class MubertApiService(
    private val networkAvailabilityInterceptor: Interceptor,
    private val endpoint: String = MUBERT_ENDPOINT
) {
    /**
     * NONE mode skips locking, so the lazy values are created without synchronization on first
     * access.
     */
    private val mubertRetrofit: Retrofit by lazy(LazyThreadSafetyMode.NONE) {
        provideMubertRetrofit()
    }

    val mubertApi: MubertApi by lazy(LazyThreadSafetyMode.NONE) {
        mubertRetrofit.create(MubertApi::class.java)
    }

    private fun provideMubertOkHttpClientBuilder(): OkHttpClient.Builder {
        return OkHttpClient().newBuilder()
            .addInterceptor(networkAvailabilityInterceptor)
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
    }

    private fun provideMubertRetrofit(): Retrofit {
        return Retrofit.Builder()
            .client(provideMubertOkHttpClientBuilder().build())
            .baseUrl(endpoint)
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
    }

    companion object {
        /**
         * Seconds, applied separately to each of the connect, read and write timeouts.
         */
        private const val DEFAULT_TIMEOUT = 10L
        const val MUBERT_ENDPOINT = "https://api-b2b.mubert.com/v2/"
    }

}
