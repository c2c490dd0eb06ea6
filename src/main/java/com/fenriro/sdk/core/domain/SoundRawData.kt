/*
 * Holds audio as sample rate, channel count and 16-bit samples, passable through Android Parcels.
 * getResampleData scales a millisecond window onto sample indices and averages absolute amplitudes
 * per block off the main thread.
 */
package com.fenriro.sdk.core.domain

import android.os.Parcel
import android.os.Parcelable
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

data class SoundRawData(
    val sampleRate: Int,
    val channel: Int,
    val samples: List<Short>
) : Parcelable {

    /**
     * Averages absolute sample amplitudes over the played range into roughly [numberOfBlocks] values.
     */
    suspend fun getResampleData(
        numberOfBlocks: Float,
        playDurationMs: Long,
        totalDurationMs: Long,
        startOffsetMs: Long
    ): List<Float> = withContext(Dispatchers.Default) {
        // The longer of the two durations is the time base that millisecond offsets are scaled
        // against.
        val duration = max(playDurationMs, totalDurationMs)

        // Example: 1000 samples, play 2000 ms, total 4000 ms, offset 1000 ms gives start 250 and
        // end 750, each capped at the last index.
        val start = min(
            (samples.size.toDouble() * startOffsetMs / duration.toDouble()).toInt(),
            (samples.size - 1)
        )
        val end = min(
            (samples.size.toDouble() * (startOffsetMs + playDurationMs) / duration.toDouble()).toInt(),
            (samples.size - 1)
        )

        // A zero-width window yields no values.
        if (start == end) {
            return@withContext emptyList()
        }

        val result = ArrayList<Float>()
        // For the example with 10 blocks, blockSize is 500 / 10 = 50.
        val blockSize = ((end - start) / numberOfBlocks).toInt()
        var samplesInBlock = 0
        var sum = 0

        // The range is inclusive, so 501 samples are read: ten full blocks plus one leftover
        // sample, giving 11 values.
        for (sampleIndex in start..end) {
            sum += abs(samples[sampleIndex].toInt())
            samplesInBlock++
            if (samplesInBlock == blockSize) {
                result.add(sum / samplesInBlock.toFloat())
                samplesInBlock = 0
                sum = 0
            }
        }

        // A partial final block is averaged over the samples it actually holds.
        if (samplesInBlock != 0) {
            result.add(sum / samplesInBlock.toFloat())
        }

        return@withContext result
    }

    /**
     * createFromParcel reads in this same order: rate, channel, count, then each sample widened to
     * an Int.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeInt(sampleRate)
            writeInt(channel)
            writeInt(samples.size)
            samples.forEach { writeInt(it.toInt()) }
        }
    }

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SoundRawData) return false
        if (sampleRate != other.sampleRate) return false
        if (channel != other.channel) return false
        if (samples != other.samples) return false
        return true
    }

    override fun hashCode(): Int {
        // Hashes sample contents, so objects equal under equals hash equally.
        return 31 * (31 * sampleRate + channel) + samples.toShortArray().contentHashCode()
    }

    override fun toString(): String {
        return "Sample rate: $sampleRate, Number of channels: $channel Data size: ${samples.size}"
    }

    companion object CREATOR : Parcelable.Creator<SoundRawData> {
        override fun createFromParcel(parcel: Parcel): SoundRawData {
            return SoundRawData(
                sampleRate = parcel.readInt(),
                channel = parcel.readInt(),
                samples = List(parcel.readInt()) { parcel.readInt().toShort() }
            )
        }

        override fun newArray(size: Int): Array<SoundRawData?> {
            return arrayOfNulls(size)
        }
    }
}
