/*
 * Models the states an export can report: inactive, stopped with a reason, in progress with a
 * preview and percentage, finished with the exported videos and metadata, or failed with an error
 * type. Success and Error are the only states that can be written to a Parcel, and each creator
 * reads fields back in exactly the order writeToParcel wrote them.
 */
package com.fenriro.sdk.export.data

import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.IntRange

sealed class ExportResult {

    object Inactive : ExportResult()

    data class Stopped internal constructor(
        val reason: ExportStopReason,
    ) : ExportResult()

    data class Progress internal constructor(
        val preview: Uri,
        val audioUri: Uri? = null,
        @param:IntRange(from = 0, to = 100)
        val percentage: Int = 0,
    ) : ExportResult()

    data class Success internal constructor(
        val videoList: List<ExportedVideo>,
        val preview: Uri,
        val metaUri: Uri,
        val additionalExportData: Bundle,
    ) : ExportResult(), Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, i: Int) {
            // The count goes first so that createFromParcel knows how many ExportedVideo records
            // to read before the URIs.
            out.writeInt(videoList.size)
            videoList.forEach { it.writeToParcel(out, i) }
            out.writeParcelable(preview, i)
            out.writeParcelable(metaUri, i)
            out.writeBundle(additionalExportData)
        }

        companion object CREATOR : Parcelable.Creator<Success> {
            override fun createFromParcel(parcel: Parcel): Success {
                val count = parcel.readInt()

                // A count of 2 reads two ExportedVideo records in sequence, which leaves the
                // parcel positioned at preview.
                val videoList = List(count) {
                    ExportedVideo.CREATOR.createFromParcel(parcel)
                }

                // If preview, metaUri or the bundle reads back as null, the !! operator throws a
                // NullPointerException.
                return Success(
                    videoList = videoList,
                    preview = parcel.readParcelable(Success::class.java.classLoader)!!,
                    metaUri = parcel.readParcelable(Success::class.java.classLoader)!!,
                    additionalExportData = parcel.readBundle(Success::class.java.classLoader)!!
                )
            }

            override fun newArray(size: Int): Array<Success?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class Error(val type: ExportError) : ExportResult(), Parcelable {
        override fun describeContents() = 0

        override fun writeToParcel(out: Parcel, i: Int) {
            // The error is stored by its enum name, so valueOf throws IllegalArgumentException if
            // no constant matches.
            out.writeString(type.name)
        }

        companion object CREATOR : Parcelable.Creator<Error> {
            override fun createFromParcel(parcel: Parcel): Error {
                val type = ExportError.valueOf(parcel.readString()!!)
                return Error(type)
            }

            override fun newArray(size: Int): Array<Error?> {
                return arrayOfNulls(size)
            }
        }
    }
}
