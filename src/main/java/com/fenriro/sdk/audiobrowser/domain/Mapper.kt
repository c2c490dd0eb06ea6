package com.fenriro.sdk.audiobrowser.domain

import com.fenriro.sdk.audiobrowser.data.Result

/**
 * Maps a service response to a result.
 */
interface Mapper<P, R> {
    fun map(params: P): Result<R>
}
