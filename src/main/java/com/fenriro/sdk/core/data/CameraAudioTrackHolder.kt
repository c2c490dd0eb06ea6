/*
 * Keeps the camera screen's chosen audio track in session storage through SessionSerializer and
 * mirrors it into a LiveData for observers. On construction the stored track is read back and
 * published. Each setAudioTrack call writes storage first and then publishes the given value.
 */
package com.fenriro.sdk.core.data

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.core.domain.SerializableCameraTrackParams

/**
 * Audio tracks holder for Camera screens
 */
class CameraAudioTrackHolder(private val sessionSerializer: SessionSerializer) : AudioTrackHolder {

    private val _audioTrackData =  MutableLiveData<TrackData?>()
    override fun getAudioTrackData(): LiveData<TrackData?> = _audioTrackData

    init {
        setTrackImpl(getAudioTrack())
    }

    private fun setTrackImpl(trackData : TrackData?) {
        // Only the main thread may set value directly. From other threads, postValue queues the
        // update, so a read right after may still see the old track.
        if (Thread.currentThread().id == Looper.getMainLooper().thread.id) {
            _audioTrackData.value = trackData
        } else {
            _audioTrackData.postValue(trackData)
        }
    }

    override fun getAudioTrack(): TrackData? {
        return sessionSerializer.deserializeCameraTrack()?.let {
            TrackData(
                id = it.id,
                title = it.title,
                localUri = it.localUri,
                artist = it.artist,
                fromMs = it.fromMs,
                toMs = it.toMs
            )
        }
    }

    override fun setAudioTrack(trackData: TrackData?) {
        val currentTrack = sessionSerializer.deserializeCameraTrack()
        val newTrack = when {
            trackData == null -> {
                null
            }
            // A different id replaces the stored params. A matching id keeps the stored copy, even
            // when fromMs or toMs differ.
            trackData.id != currentTrack?.id -> {
                SerializableCameraTrackParams(
                    id = trackData.id,
                    artist = trackData.artist,
                    localUri = trackData.localUri,
                    fromMs = trackData.fromMs,
                    title = trackData.title,
                    toMs = trackData.toMs
                )
            }
            else -> {
                currentTrack
            }
        }
        sessionSerializer.serializeCameraTrack(newTrack)
        setTrackImpl(trackData)
    }
}
