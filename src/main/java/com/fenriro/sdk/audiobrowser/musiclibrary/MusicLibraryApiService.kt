/*
 * Builds the MusicLibraryApi implementation on demand. The first read of musicLibraryApi creates
 * musicLibraryRetrofit, which in turn builds an OkHttpClient carrying the supplied interceptor, a
 * body-level logger and AddHeaderInterceptor. Each of these lazies uses mode NONE, so none of them
 * is synchronized. If two threads read a lazy for the first time at once, more than one instance
 * may be built.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.fenriro.sdk.core.ext.SdkLogger
import kotlin.LazyThreadSafetyMode.NONE
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit

class MusicLibraryApiService(
    private val networkAvailabilityInterceptor: Interceptor,
    val musicLibraryConfig: MusicLibraryConfig
) {

    /**
     * Level BODY sends full request and response lines, headers and bodies to SdkLogger under TAG.
     */
    private val logInterceptor by lazy(NONE) {
        HttpLoggingInterceptor(
            logger = object : HttpLoggingInterceptor.Logger {
                override fun log(message: String) {
                    SdkLogger.debug(TAG, message)
                }
            }
        ).apply {
            level = HttpLoggingInterceptor.Level.BODY
        }
    }

    val musicLibraryApi: MusicLibraryApi by lazy(NONE) {
        musicLibraryRetrofit.create(MusicLibraryApi::class.java)
    }

    /**
     * The logger is an application interceptor, while AddHeaderInterceptor is a network
     * interceptor that runs later in the chain, so the logged request does not include the auth
     * header. Connect, read and write timeouts are each DEFAULT_TIMEOUT seconds.
     */
    private fun provideMusicLibraryOkHttpClientBuilder(): OkHttpClient.Builder = OkHttpClient()
        .newBuilder()
        .addInterceptor(networkAvailabilityInterceptor)
        .addInterceptor(logInterceptor)
        .addNetworkInterceptor(AddHeaderInterceptor(musicLibraryConfig))
        .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)

    private val musicLibraryRetrofit by lazy(NONE) { provideMusicLibraryRetrofit() }

    private fun provideMusicLibraryRetrofit(): Retrofit = Retrofit.Builder()
        .client(provideMusicLibraryOkHttpClientBuilder().build())
        .baseUrl("http://localhost/")
        .addConverterFactory(MoshiConverterFactory.create())
        .build()

    companion object {
        const val TAG = "MusicLibraryApi"
        private const val DEFAULT_TIMEOUT = 60L
    }
}
