package com.fenriro.sdk.veui.data.stickers

import com.fenriro.sdk.core.ext.SdkLogger
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import unnamed.ij3
import unnamed.ml5
import unnamed.rv3
import unnamed.t75
import unnamed.v37

class GiphyApiService(
    private val networkAvailabilityInterceptor: rv3,
    private val stickerKeyProvider: StickerKeyProvider
) {

    companion object {
        private const val GIPHY_ENDPOINT = "https://api.giphy.com/v1/"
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
        giphyRetrofit.b(GiphyStickerApi::class.java)
    }

    private fun provideGiphyOkHttpClientBuilder(): ml5.a {
        val builder = ml5().F()
            .a(networkAvailabilityInterceptor)
            .a(giphyApiKeyInterceptor)
            .a(loggInterceptor)
        // All three timeouts share DEFAULT_TIMEOUT, 60 seconds.
        builder.f(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        builder.S(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        builder.W(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        return builder
    }

    /**
     * The key is read once, when the client is first built; later changes from stickerKeyProvider
     * are not picked up.
     */
    private val giphyApiKeyInterceptor by lazy(LazyThreadSafetyMode.NONE) {
        GiphyApiKeyInterceptor(stickerKeyProvider.getStickerKey())
    }

    private fun provideGiphyRetrofit(): v37 = v37.b()
        .f(provideGiphyOkHttpClientBuilder().c())
        .c(GIPHY_ENDPOINT)
        .a(t75.f())
        .d()

    /**
     * Routes log messages to SdkLogger under the "Giphy" tag.
     */
    private val loggInterceptor: ij3 by lazy(LazyThreadSafetyMode.NONE) {
        ij3 { message -> SdkLogger.debug(TAG, message) }
            .d(ij3.a.BASIC)
    }
}
