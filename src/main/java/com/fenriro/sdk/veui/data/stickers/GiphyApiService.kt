/*
 * Builds, on first use, a Retrofit client for the Giphy endpoint and exposes the sticker API
 * created from it. Reading giphyStickerApi triggers the lazy chain: Retrofit, then an OkHttp
 * client with network-availability, API-key and logging interceptors, each timeout set to 60
 * seconds. The key is read from the provider once, when the key interceptor is first built, so
 * later changes to the provider's key do not reach requests.
 */
package com.fenriro.sdk.veui.data.stickers

import com.fenriro.sdk.core.ext.SdkLogger
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import okhttp3.logging.HttpLoggingInterceptor
import okhttp3.OkHttpClient
import okhttp3.Interceptor
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.Retrofit

internal class GiphyApiService(
    private val networkAvailabilityInterceptor: Interceptor,
    private val stickerKeyProvider: StickerKeyProvider,
    private val giphyEndpoint: String = GIPHY_ENDPOINT
) {

    companion object {
        const val GIPHY_ENDPOINT = "https://api.giphy.com/v1/"
        private const val TAG = "Giphy"
        private const val DEFAULT_TIMEOUT = 60L
    }

    private val giphyRetrofit: Retrofit by lazy {
        provideGiphyRetrofit()
    }

    val giphyStickerApi: GiphyStickerApi by lazy {
        giphyRetrofit.create(GiphyStickerApi::class.java)
    }

    private fun provideGiphyOkHttpClientBuilder(): OkHttpClient.Builder {
        // Interceptors run in the order added, so the key is appended before the logger sees the
        // URL.
        val builder = OkHttpClient().newBuilder()
            .addInterceptor(networkAvailabilityInterceptor)
            .addInterceptor(giphyApiKeyInterceptor)
            .addInterceptor(loggInterceptor)
        builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        builder.readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        builder.writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        return builder
    }

    /**
     * Not synchronized; it is only reached while building the client inside the synchronized
     * giphyRetrofit lazy.
     */
    private val giphyApiKeyInterceptor by lazy(LazyThreadSafetyMode.NONE) {
        GiphyApiKeyInterceptor(stickerKeyProvider.stickerKey)
    }

    private fun provideGiphyRetrofit(): Retrofit = Retrofit.Builder()
        .client(provideGiphyOkHttpClientBuilder().build())
        .baseUrl(giphyEndpoint)
        .addConverterFactory(MoshiConverterFactory.create())
        .build()

    private val loggInterceptor: HttpLoggingInterceptor by lazy(LazyThreadSafetyMode.NONE) {
        HttpLoggingInterceptor { message -> SdkLogger.debug(TAG, message) }
            .setLevel(HttpLoggingInterceptor.Level.BASIC)
    }
}
