/*
 * OkHttp interceptor that adds the given key as an api_key query parameter to each outgoing
 * request.
 */
package com.fenriro.sdk.veui.data.stickers

import okhttp3.Response
import okhttp3.Interceptor

internal class GiphyApiKeyInterceptor(val apiKey: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val url = request.url.newBuilder()
            .addQueryParameter("api_key", apiKey)
            .build()
        // Requests are immutable, so a rebuilt copy carries the new URL.
        request = request.newBuilder().url(url).build()
        return chain.proceed(request)
    }
}
