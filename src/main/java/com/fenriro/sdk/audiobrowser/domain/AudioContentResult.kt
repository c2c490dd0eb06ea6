package com.fenriro.sdk.audiobrowser.domain

import com.fenriro.sdk.audiobrowser.data.TrackLoadingException

/**
 * Result of loading audio content
 */
sealed class AudioContentResult {

    /**
     * Content loaded successfully
     */
    data class Success(val items: List<AudioContent>) : AudioContentResult()

    /**
     * Featured content loaded successfully
     */
    data class SuccessLoadFeatured(val main: MainContent) : AudioContentResult()

    /**
     * Loading error
     */
    data class Error(val error: TrackLoadingException) : AudioContentResult()
}
