package com.fenriro.sdk.veui.data.stickers

import com.fenriro.sdk.core.ext.SdkLogger
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import okhttp3.logging.HttpLoggingInterceptor as ij3
import okhttp3.OkHttpClient as ml5
import okhttp3.Interceptor as rv3
import retrofit2.converter.moshi.MoshiConverterFactory as t75
import retrofit2.Retrofit as v37

internal class GiphyApiService(
    private val networkAvailabilityInterceptor: rv3,
    private val stickerKeyProvider: StickerKeyProvider,
    private val giphyEndpoint: String = GIPHY_ENDPOINT
) {

    companion object {
        const val GIPHY_ENDPOINT = "https://api.giphy.com/v1/"
        private const val TAG = "Giphy"
        private const val DEFAULT_TIMEOUT = 60L
    }

    /**
     * Built on first use of giphyStickerApi, so constructing this service sets up no client.
     */
    private val giphyRetrofit: v37 by lazy {
        provideGiphyRetrofit()
    }

    val giphyStickerApi: GiphyStickerApi by lazy {
        giphyRetrofit.create(GiphyStickerApi::class.java)
    }

    private fun provideGiphyOkHttpClientBuilder(): ml5.Builder {
        val builder = ml5().newBuilder()
            .addInterceptor(networkAvailabilityInterceptor)
            .addInterceptor(giphyApiKeyInterceptor)
            .addInterceptor(loggInterceptor)
        // All three timeouts share DEFAULT_TIMEOUT, 60 seconds.
        builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        builder.readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        builder.writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        return builder
    }

    /**
     * The key is read once, when the client is first built; later changes from stickerKeyProvider
     * are not picked up.
     */
    private val giphyApiKeyInterceptor by lazy(LazyThreadSafetyMode.NONE) {
        GiphyApiKeyInterceptor(stickerKeyProvider.stickerKey)
    }

    private fun provideGiphyRetrofit(): v37 = v37.Builder()
        .client(provideGiphyOkHttpClientBuilder().build())
        .baseUrl(giphyEndpoint)
        .addConverterFactory(t75.create())
        .build()

    /**
     * Routes log messages to SdkLogger under the "Giphy" tag.
     */
    private val loggInterceptor: ij3 by lazy(LazyThreadSafetyMode.NONE) {
        ij3 { message -> SdkLogger.debug(TAG, message) }
            .setLevel(ij3.Level.BASIC)
    }
}
