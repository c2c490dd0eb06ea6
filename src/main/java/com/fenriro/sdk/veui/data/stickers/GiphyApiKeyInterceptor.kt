package com.fenriro.sdk.veui.data.stickers

import okhttp3.Response as e37
import okhttp3.Interceptor as rv3

/**
 * Adds the key as the "api_key" parameter on every outgoing request.
 */
internal class GiphyApiKeyInterceptor(val apiKey: String) : rv3 {
    override fun intercept(chain: rv3.Chain): e37 {
        var request = chain.request()
        val url = request.url.newBuilder()
            .addQueryParameter("api_key", apiKey)
            .build()
        request = request.newBuilder().url(url).build()
        return chain.proceed(request)
    }
}
