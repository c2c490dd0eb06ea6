package com.fenriro.sdk.effectplayer.adapter

import unnamed.GET
import unnamed.ResponseBody
import unnamed.Streaming
import unnamed.Url

internal interface ResourcesApi {

    @Streaming
    @GET
    suspend fun download(@Url url: String): ResponseBody
}
