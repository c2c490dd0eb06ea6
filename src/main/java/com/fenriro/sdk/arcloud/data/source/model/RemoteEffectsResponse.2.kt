package com.fenriro.sdk.arcloud.data.source.model

import com.fenriro.sdk.arcloud.ext.nameWithoutExtension
import com.google.gson.annotations.SerializedName

data class RemoteEffectsResponse(
        val effects: List<RemoteEffect>
)

data class RemoteEffect(
        val url: String,
        val preview: String?,
        val eTag: String?,
        @SerializedName("ar_type")
        val arType: String?
)

fun RemoteEffect.mapToArEffect() = ArEffect(
    id = url.nameWithoutExtension.hashCode(),
    name = url.nameWithoutExtension,
    url = url,
    previewUrl = preview,
    eTag = eTag,
    false,
    1001,
    arType = arType?.let { if (it == "null") null else it } ?: ""
)
