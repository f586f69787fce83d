/*
 * Reads a required Parcelable from a Bundle, throwing IllegalArgumentException when absent.
 */
package com.fenriro.sdk.core.ui.ext

import android.os.Bundle
import android.os.Parcelable

internal fun <T : Parcelable> Bundle.parcelableOrException(key: String): T {
    return getParcelable<Parcelable?>(key)
        ?.run { this as T }
        ?: throw IllegalArgumentException("'parcelable' data must be set!")
}
