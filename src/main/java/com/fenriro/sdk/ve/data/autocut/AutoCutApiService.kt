/*
 * Builds an AutoCutApi lazily from one Retrofit instance whose OkHttp client applies the supplied
 * interceptor, optional body logging and the given timeouts in seconds. The localhost base URL
 * only satisfies Retrofit's builder, since every call passes its own @Url.
 */
package com.fenriro.sdk.ve.data.autocut

import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import okhttp3.logging.HttpLoggingInterceptor
import okhttp3.OkHttpClient
import okhttp3.Interceptor
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.Retrofit

class AutoCutApiService(
    private val networkAvailabilityInterceptor: Interceptor,
    private val isLoggingEnabled: Boolean = false,
    private val connectTimeout: Long = DEFAULT_TIMEOUT,
    private val readTimeout: Long = DEFAULT_TIMEOUT,
    private val writeTimeout: Long = DEFAULT_TIMEOUT
) {

    /**
     * Built on first access with the default synchronized lazy, so concurrent first reads share
     * one instance.
     */
    val autoCutApi : AutoCutApi by lazy {
        getRetrofit().create(AutoCutApi::class.java)
    }

    /**
     * NONE skips locking; it is read only by getOkHttpClient, which runs inside autoCutApi's
     * synchronized initializer.
     */
    private val loggingInterceptor by lazy(LazyThreadSafetyMode.NONE) {
        HttpLoggingInterceptor().apply {
            setLevel(HttpLoggingInterceptor.Level.BODY)
        }
    }

    private fun getOkHttpClient(): OkHttpClient.Builder {
        val builder = OkHttpClient().newBuilder()
            .addInterceptor(networkAvailabilityInterceptor)
            .connectTimeout(connectTimeout, TimeUnit.SECONDS)
            .readTimeout(readTimeout, TimeUnit.SECONDS)
            .writeTimeout(writeTimeout, TimeUnit.SECONDS)

        if (isLoggingEnabled) {
            builder.addInterceptor(loggingInterceptor)
        }

        return builder
    }

    private fun getRetrofit(): Retrofit {
        return Retrofit.Builder()
            .client(getOkHttpClient().build())
            .baseUrl("http://localhost/")
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
    }

    companion object {
        /**
         * Applied as seconds, so each timeout defaults to one minute.
         */
        private const val DEFAULT_TIMEOUT = 60L
    }
}
