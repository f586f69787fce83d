/*
 * Holds the full and cropped image URIs and makes them Parcelable by hand, writing the two URIs to
 * the parcel in a fixed order.
 */
package com.fenriro.sdk.cameraui.domain

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class ProfilePicturesData(
    val fullImageUri: Uri,
    val croppedImageUri: Uri,
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeParcelable(fullImageUri, flags)
            writeParcelable(croppedImageUri, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProfilePicturesData> = object : Parcelable.Creator<ProfilePicturesData> {
            // Reads the URIs in the same order writeToParcel wrote them, full then cropped; if
            // either read returns null, the !! throws a NullPointerException.
            override fun createFromParcel(parcel: Parcel) =
                ProfilePicturesData(
                    fullImageUri = parcel.readParcelable<Uri>(ProfilePicturesData::class.java.classLoader)!!,
                    croppedImageUri = parcel.readParcelable<Uri>(ProfilePicturesData::class.java.classLoader)!!
                )

            override fun newArray(size: Int) = arrayOfNulls<ProfilePicturesData?>(size)
        }
    }
}
