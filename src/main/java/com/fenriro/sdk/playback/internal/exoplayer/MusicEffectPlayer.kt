/*
 * Lists the commands a player for one background music track must accept: lifecycle, seeking,
 * speed, effect changes and video position ticks.
 */
package com.fenriro.sdk.playback.internal.exoplayer

import android.os.ParcelUuid

import com.fenriro.sdk.ve.effects.music.MusicEffect

internal interface MusicEffectPlayer {
    val trackId: ParcelUuid
    fun release()
    fun restart()
    fun seekTo(positionMs: Long)
    fun setSpeed(speed: Float)
    fun stop()
    fun putMusicEffect(effect: MusicEffect)
    fun updateMusicEffect(effect: MusicEffect)
    fun start(videoPositionMs: Long)
    fun updatePlayerPosition(positionMs: Int)
}
