/*
 * Declares the Moshi JSON shapes for one service call. GetPatRequestParams wraps RequestPATParams
 * under a method name. GetPatResponse carries a nullable Data payload and a nullable Error. Each
 * annotated class gets a generated adapter, defined in the sibling adapter files.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

class GetPATRequest {
    @JsonClass(generateAdapter = true)
    class RequestPATParams(
        @Json(name = "custom_id")
        val customId: String,

        @Json(name = "license")
        val license: String,

        @Json(name = "token")
        val token: String
    )

    /**
     * method defaults to REQUEST_GET_MUBERT_PAT, so callers normally pass only params.
     */
    @JsonClass(generateAdapter = true)
    data class GetPatRequestParams(
        @Json(name = "method")
        val method: String = REQUEST_GET_MUBERT_PAT,

        @Json(name = "params")
        val params: RequestPATParams
    )

    @JsonClass(generateAdapter = true)
    data class Data(
        @Json(name = "code")
        val code: String,

        @Json(name = "text")
        val text: String,

        @Json(name = "pat")
        val pat: String
    )

    @JsonClass(generateAdapter = true)
    data class GetPatResponse(
        @Json(name = "data")
        val data: Data?,

        @Json(name = "error")
        val error: Error?
    )
}
