/*
 * Contract for a seekable decoder whose play call reports whether it finished, failed or paused.
 */
package com.fenriro.sdk.ve.media

interface MediaDecoder {
    fun seekTo(frameUs: Long)
    fun play(): PlayResult
    fun requestStop()
    fun releaseBuffer(index: Int)
    fun clear()

    enum class PlayResult {
        FINISHED, FAILED, PAUSED
    }
}
