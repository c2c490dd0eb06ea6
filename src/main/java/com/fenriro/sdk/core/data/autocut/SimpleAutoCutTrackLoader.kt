/*
 * A no-op loader: it reports not allowed, returns an empty id, and always returns a non-null info
 * with all-null fields and zero duration.
 */
package com.fenriro.sdk.core.data.autocut

internal object SimpleAutoCutTrackLoader : AutoCutTrackLoader {
    override fun provideRecommendedSoundTrackId(trackUrl: String, trackId: String): String = ""

    override suspend fun getTrackInfo(trackId: String): AutoCutTrackInfo? = AutoCutTrackInfo(null, null, null, null, 0)

    override fun allowed(): Boolean = false
}
