/*
 * Runs a block only when the device API level exceeds the given one.
 */
package com.fenriro.sdk.core.ext

import android.os.Build

inline fun doIfVersionGreaterThan(version: Int, block: () -> Unit) {
    if (Build.VERSION.SDK_INT > version) {
        block()
    }
}
