package com.fenriro.sdk.arcloud.data.source.model

import unnamed.JsonClass

@JsonClass(
    generateAdapter = true
)
/**
 * Parsing fails if "effects" is missing or null. An empty array is accepted.
 */
data class RemoteEffectsResponse(
    val effects: List<RemoteEffect>
)
