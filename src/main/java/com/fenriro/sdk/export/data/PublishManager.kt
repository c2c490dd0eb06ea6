/*
 * Suspending hook that takes a finished ExportedVideo and publishes it.
 */
package com.fenriro.sdk.export.data

interface PublishManager {
    suspend fun publish(video: ExportedVideo)
}
