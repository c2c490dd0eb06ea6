package com.fenriro.sdk.audiobrowser.musiclibrary

import okhttp3.Interceptor
import okhttp3.Response

/**
 * An interceptor which adds the auth header name and value
 * from the passed [MusicLibraryConfig] to the request on the fly
 */
class AddHeaderInterceptor(private val musicLibraryConfig: MusicLibraryConfig) : Interceptor {
    /**
     * It runs as a network interceptor, so every network attempt, including redirects, gets the
     * header. addHeader appends rather than replaces.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()

        with(musicLibraryConfig) {
            requestBuilder.addHeader(authHeaderName, authHeaderValue)
        }

        return chain.proceed(requestBuilder.build())
    }
}
