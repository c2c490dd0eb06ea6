/*
 * Keeps one music player per music effect and passes each playback command to all of them, so
 * several background tracks follow the video together. prepare replaces the whole set, releasing
 * the old players first. The last speed set is remembered and applied to players created later.
 * updateAudioPlayerEffect reaches only the player whose track id matches the effect's uuid.
 */
package com.fenriro.sdk.playback.internal.exoplayer

import android.content.Context

import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.ve.effects.music.MusicEffect

import kotlin.LazyThreadSafetyMode

class MusicEffectChoreographer(
    private val context: Context,
    private val name: String
) {

    private val logTag by lazy(LazyThreadSafetyMode.NONE) { "ExoPlayerImpl${name}" }

    /**
     * Starts at normal speed and is kept so players built by a later prepare inherit it.
     */
    private var speed = 1f

    private val musicEffectPlayers = mutableListOf<MusicEffectPlayer>()

    private fun provideMusicPlayer(effect: MusicEffect): MusicEffectPlayer = SingleMusicEffectPlayer(
        context,
        effect
    ).apply {
        setSpeed(speed)
    }

    fun prepare(effects: List<MusicEffect>) {
        SdkLogger.debug(logTag, "prepare")
        // Frees and drops any players from an earlier prepare before building the new set.
        release()
        effects.forEach { effect ->
            musicEffectPlayers.add(provideMusicPlayer(effect))
        }
    }

    fun release() {
        SdkLogger.debug(logTag, "release")
        musicEffectPlayers.forEach {
            it.release()
        }
        musicEffectPlayers.clear()
    }

    fun restart() {
        SdkLogger.debug(logTag, "restart")
        musicEffectPlayers.forEach {
            it.restart()
        }
    }

    fun seekTo(pos: Long) {
        musicEffectPlayers.forEach {
            it.seekTo(pos)
        }
    }

    fun setSpeed(speed: Float) {
        SdkLogger.debug(logTag, "setSpeed = $speed")
        this.speed = speed
        musicEffectPlayers.forEach {
            it.setSpeed(speed)
        }
    }

    fun start(videoPositionMs: Long) {
        SdkLogger.debug(logTag, "start from = $videoPositionMs")
        musicEffectPlayers.forEach {
            it.start(videoPositionMs)
        }
    }

    fun stop() {
        SdkLogger.debug(logTag, "stop")
        musicEffectPlayers.forEach {
            it.stop()
        }
    }

    fun updateAudioPlayerEffect(effect: MusicEffect) {
        SdkLogger.debug(logTag, "updateAudioPlayerEffect = $effect")
        // Unknown uuids are ignored; with duplicate uuids only the first match is updated.
        musicEffectPlayers.find { it.trackId == effect.uuid }?.apply {
            updateMusicEffect(effect)
        }
    }

    fun updatePlayerPosition(posMs: Int) {
        musicEffectPlayers.forEach {
            it.updatePlayerPosition(posMs)
        }
    }
}
