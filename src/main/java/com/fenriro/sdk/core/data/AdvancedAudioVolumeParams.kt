/*
 * Carries the original and additional track volumes with their availability flags, and writes them
 * to and reads them from an Android Parcel.
 */
package com.fenriro.sdk.core.data

import android.os.Parcel
import android.os.Parcelable

/**
 * Dataclass for storing object of original/additional audio track volume pair
 */
data class AdvancedAudioVolumeParams(
    val originalVolume: Int,
    val originalAvailable: Boolean,
    val additionalVolume: Int,
    val additionalAvailable: Boolean
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(originalVolume)
        // Booleans are written as 1 or 0, and the write order must match the read order in
        // createFromParcel.
        out.writeInt((if (originalAvailable) 1 else 0))
        out.writeInt(additionalVolume)
        out.writeInt((if (additionalAvailable) 1 else 0))
    }

    class Creator : Parcelable.Creator<AdvancedAudioVolumeParams> {
        override fun createFromParcel(parcel: Parcel): AdvancedAudioVolumeParams {
            // Reads the four ints in the same order they were written, and any non-zero flag
            // becomes true.
            return AdvancedAudioVolumeParams(parcel.readInt(),
                    parcel.readInt() != 0,
                    parcel.readInt(),
                    parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<AdvancedAudioVolumeParams?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, as Parcelable requires.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AdvancedAudioVolumeParams> = Creator()
    }
}
