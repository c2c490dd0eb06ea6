package com.fenriro.sdk.arcloud.data.source.model

import com.google.gson.annotations.SerializedName

/**
 * url must be present; preview, eTag and ar_type may be null.
 */
data class RemoteEffect(
        val url: String,
        val preview: String?,
        val eTag: String?,
        @SerializedName("ar_type")
        val arType: String?
)
