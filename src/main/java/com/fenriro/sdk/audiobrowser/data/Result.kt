package com.fenriro.sdk.audiobrowser.data

/**
 * Outcome of a music service call: the loaded data or the loading failure.
 */
sealed class Result<out T> {
    data class Data<T>(val data: T) : Result<T>()
    data class Failure(val exception: TrackLoadingException) : Result<Nothing>()
}
