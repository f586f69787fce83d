/*
 * Reads a Parcelable and throws IllegalArgumentException instead of returning null.
 */
package com.fenriro.sdk.veui.ext

import android.os.Parcel
import android.os.Parcelable

fun <T : Parcelable> Parcel.readParcelableOrException(classLoader: ClassLoader?): T {
    return readParcelable(classLoader)
        ?: throw IllegalArgumentException("Parcelable for given class loader is not exist")
}
