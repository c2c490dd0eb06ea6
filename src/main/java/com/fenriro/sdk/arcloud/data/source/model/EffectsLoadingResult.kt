/*
 * Represents a loading outcome as either a Success holding data or an Error holding an exception.
 */
package com.fenriro.sdk.arcloud.data.source.model

sealed class EffectsLoadingResult<out R> {
    data class Success<out T>(val data: T) : EffectsLoadingResult<T>()
    /**
     * Nothing plus the out variance let this one Error class stand for any result type.
     */
    data class Error(val exception: Exception) : EffectsLoadingResult<Nothing>()

    override fun toString(): String {
        return when (this) {
            is Success -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
        }
    }
}
