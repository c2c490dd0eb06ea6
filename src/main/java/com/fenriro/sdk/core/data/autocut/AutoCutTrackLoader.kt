/*
 * Contract for resolving recommended soundtrack ids and loading track metadata by id.
 */
package com.fenriro.sdk.core.data.autocut

interface AutoCutTrackLoader {
    fun provideRecommendedSoundTrackId(trackUrl: String, trackId: String) : String
    suspend fun getTrackInfo(trackId: String) : AutoCutTrackInfo?
    fun allowed(): Boolean
}
