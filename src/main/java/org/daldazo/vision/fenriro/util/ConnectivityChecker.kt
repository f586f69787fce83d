/*
 * Reports whether the device's active network is connected, through the platform
 * ConnectivityManager.
 */
package org.daldazo.vision.fenriro.util

import android.content.Context
import android.net.ConnectivityManager

object ConnectivityChecker {
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the chain yields null, which is not equal to true, so the result
        // is false.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
