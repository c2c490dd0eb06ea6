/*
 * Request objects are immutable, so the header is added to a copy made by newBuilder and that copy
 * goes down the chain. The token is read from FenriroLicenseManager on every call, so a changed
 * token applies to the next request.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.fenriro.sdk.core.license.FenriroLicenseManager
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

// Adds the license token header to each outgoing request
internal class AddHeaderInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val builder = original.newBuilder()
        val requestBuilder: Request.Builder = builder.addHeader(
            SoundstripeApiService.AUTH_HEADER_NAME,
            FenriroLicenseManager.token
        )
        val request = requestBuilder.build()
        return chain.proceed(request)
    }
}
