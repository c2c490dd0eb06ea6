package com.fenriro.sdk.arcloud.data.source.model

import com.fenriro.sdk.arcloud.ext.nameWithoutExtension

/**
 * A missing or null "effects" makes the list request fail. An empty array is accepted.
 */
data class RemoteEffectsResponse(
    val effects: List<RemoteEffect>
)

fun RemoteEffect.mapToArEffect() = ArEffect(
    id = url.nameWithoutExtension.hashCode(),
    name = url.nameWithoutExtension,
    uri = url,
    preview = preview,
    eTag = eTag,
    false,
    1001,
    arType = arType?.let { if (it == "null") null else it } ?: ""
)
