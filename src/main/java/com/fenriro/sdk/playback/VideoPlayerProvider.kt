/*
 * Pools VideoPlayer instances under one lock: getInstance reuses a pooled player or builds one,
 * releaseInstance resets it and returns it, and clear can wait until every borrowed player is back
 * before releasing the pool.
 */
package com.fenriro.sdk.playback

import android.util.Size

import com.fenriro.sdk.ve.effects.Effects

import java.util.concurrent.locks.ReentrantLock

import kotlin.concurrent.withLock

class VideoPlayerProvider(private val playerFactory: VideoPlayerFactory) {

    private val lock = ReentrantLock()
    private val acquiredCondition = lock.newCondition()
    @Volatile
    private var acquiredCount: Int = 0
    private val available = mutableListOf<VideoPlayer>()

    fun getInstance(size: Size): VideoPlayer = lock.withLock {
        if (available.isEmpty()) {
            available.add(playerFactory.provideVideoPlayer())
        }

        val player = available.removeFirst()
        acquiredCount++

        if (!player.isPrepared()) {
            // A newly built player is prepared with the size; a reused one only has its size
            // updated.
            player.prepare(size)
        } else {
            player.setVideoSize(size)
        }

        player
    }

    fun releaseInstance(videoPlayer: VideoPlayer) = lock.withLock {
        videoPlayer.pause()
        videoPlayer.setVideoRanges(emptyList())
        videoPlayer.setEffects(Effects())
        videoPlayer.seekTo(0, false)
        videoPlayer.setCallback(null)
        videoPlayer.setMaskEffectsListener(null)
        available.add(videoPlayer)
        acquiredCount--
        acquiredCondition.signalAll()
    }

    fun clear(wait: Boolean) = lock.withLock {
        // When waiting, await releases the lock so releaseInstance can run and signal; the count
        // is rechecked after each wakeup.
        while (wait && acquiredCount != 0) {
            acquiredCondition.await()
        }
        available.forEach { it.release(wait) }
        available.clear()
    }
}
