package com.fenriro.sdk.veui.data.stickers

import unnamed.e37
import unnamed.rv3

/**
 * Adds the key as the "api_key" parameter on every outgoing request.
 */
internal class GiphyApiKeyInterceptor(val apiKey: String) : rv3 {
    override fun intercept(chain: rv3.a): e37 {
        var request = chain.c()
        val url = request.l().k()
            .b("api_key", apiKey)
            .c()
        request = request.i().l(url).b()
        return chain.a(request)
    }
}
