package com.fenriro.sdk.export.data

/**
 * This default does nothing, so publishing completes at once and leaves the exported video
 * untouched.
 */
class DefaultPublishManager : PublishManager {

    /**
     * Override [publish] here and implement own logic. By default does nothing
     *
     * @param video Exported video file
     */
    override suspend fun publish(video: ExportedVideo) {
    }

}
