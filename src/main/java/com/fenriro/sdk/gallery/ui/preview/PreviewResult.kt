/*
 * Parcels a preview outcome, a selection-changed flag plus a Uri, so it can be passed between
 * components; createFromParcel must read the fields in the same order that writeToParcel writes
 * them.
 */
package com.fenriro.sdk.gallery.ui.preview

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

internal data class PreviewResult(
    val selectionChanged: Boolean,
    val uri: Uri
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The flag is stored as 1 or 0, and any non-zero value reads back as true.
        dest.writeInt(if (selectionChanged) 1 else 0)
        dest.writeParcelable(uri, flags)
    }

    companion object CREATOR : Parcelable.Creator<PreviewResult> {
        override fun createFromParcel(parcel: Parcel) = PreviewResult(
            selectionChanged = parcel.readInt() != 0,
            uri = parcel.readParcelable(PreviewResult::class.java.classLoader)!!
        )

        override fun newArray(size: Int) = arrayOfNulls<PreviewResult>(size)
    }
}
