/*
 * Holds signed 16-bit samples with their sample rate and channel count, and can reduce a time
 * window of those samples to a list of averaged absolute amplitudes. getResampleData maps
 * millisecond positions onto sample indices in proportion to the list size, then averages
 * consecutive blocks on a background dispatcher. Parceling writes sample rate, channel count,
 * sample count and then every sample as an int, and the nested Creator must read them back in that
 * same order.
 */
package com.fenriro.sdk.core.domain

import android.os.Parcel
import android.os.Parcelable

import kotlin.math.abs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

data class SoundRawData(val sampleRate: Int, val channel: Int, val samples: List<Short>) :
    Parcelable {

    /**
     * Maps startOffsetMs and startOffsetMs + playDurationMs onto indices by scaling against the
     * larger of the two durations, walks that range inclusively, and emits the mean absolute value
     * of each blockSize samples plus one mean for any partial tail block. Example: 1000 samples,
     * offset 0, play 500, total 1000 and 100 blocks give indices 0..500 and blockSize 5, so 501
     * samples yield 100 full blocks and one single-sample block, 101 values.
     */
    suspend fun getResampleData(
        numberOfBlocks: Float,
        playDurationMs: Long,
        totalDurationMs: Long,
        startOffsetMs: Long,
    ): List<Float> {
        // Perform the heavy computation on a background thread
        return withContext(Dispatchers.Default) {
            var peek = 0
            var sum = 0
            val dataLength = maxOf(playDurationMs, totalDurationMs).toDouble()
            var startIndex = (samples.size.toDouble() * startOffsetMs / dataLength).toInt()
                .coerceAtMost(samples.lastIndex)
            val endIndex = (samples.size.toDouble() * (startOffsetMs + playDurationMs) / dataLength).toInt()
                .coerceAtMost(samples.lastIndex)
            // An empty sample list coerces both indices to -1 and returns here with no blocks.
            if (startIndex == endIndex) {
                return@withContext emptyList()
            }

            val list = mutableListOf<Float>()
            // Determine the number of samples to compress
            val blockSize = ((endIndex - startIndex) / numberOfBlocks).toInt().coerceAtLeast(1)

            while (startIndex <= endIndex) {
                sum += abs(samples[startIndex].toInt())
                // for each sample
                peek++
                // Check for complete block
                if (peek == blockSize) {
                    // Calculate the average of the block
                    list.add(sum.toFloat() / peek.toFloat())

                    // Reset the counters for the next block
                    sum = 0
                    peek = 0
                }
                startIndex++
            }

            if (peek != 0) {
                val average = sum.toFloat() / peek.toFloat()
                list.add(average)
            }
            return@withContext list
        }
    }

    override fun toString(): String {
        return "Sample rate: $sampleRate, Number of channels: $channel Data size: ${samples.size}"
    }

    override fun describeContents(): Int {
        return 0
    }

    @Suppress("HashCodeUsesMutable")
    override fun hashCode(): Int {
        var result = sampleRate
        result = 31 * result + channel
        result = 31 * result + samples.toShortArray().contentHashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SoundRawData) return false

        if (sampleRate != other.sampleRate) return false
        if (channel != other.channel) return false
        if (samples != other.samples) return false

        return true
    }

    class Creator : Parcelable.Creator<SoundRawData> {
        override fun createFromParcel(parcel: Parcel): SoundRawData {
            val sampleRate = parcel.readInt()
            val channelCount = parcel.readInt()
            val dataSize = parcel.readInt()
            val data = ArrayList<Short>(dataSize)
            repeat(dataSize) {
                // Each sample was written as an int, so it is narrowed back to Short.
                data.add(parcel.readInt().toShort())
            }
            return SoundRawData(
                sampleRate = sampleRate,
                channel = channelCount,
                samples = data

            )
        }

        override fun newArray(size: Int): Array<SoundRawData?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(sampleRate)
        dest.writeInt(channel)
        dest.writeInt(samples.size)
        samples.forEach { value ->
            dest.writeInt(value.toInt())
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SoundRawData> = Creator()
    }
}
