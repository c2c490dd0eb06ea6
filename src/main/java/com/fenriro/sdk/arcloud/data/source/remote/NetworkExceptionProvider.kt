/*
 * Functional interface whose throwException returns Nothing, so every call ends by throwing. It
 * declares VideoEditorNetworkUnavailableException.
 */
package com.fenriro.sdk.arcloud.data.source.remote

import com.fenriro.sdk.core.exception.VideoEditorNetworkUnavailableException

internal fun interface NetworkExceptionProvider {
    @Throws(VideoEditorNetworkUnavailableException::class)
    fun throwException(): Nothing
}
