package com.fenriro.sdk.arcloud.ext

import android.net.ConnectivityManager
import android.net.NetworkCapabilities

import com.fenriro.sdk.arcloud.data.source.remote.NetworkExceptionProvider

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor, which check availability of network and throws error.
 */
internal class NetworkAvailabilityInterceptor(
    private val connectivityManager: ConnectivityManager,
    private val exceptionProvider: NetworkExceptionProvider,
) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // Runs before every request, so nothing is sent while the device has no active network.
        val network = connectivityManager.activeNetwork
        if (network == null) {
            // throwException never returns; if it did, this method would not compile. Past this
            // point network is non-null.
            exceptionProvider.throwException()
        }

        val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
        // Capabilities can be null when the network is lost between the two calls.
        if (networkCapabilities == null) {
            exceptionProvider.throwException()
        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
        ) {
            // we definitely have access to the network if it has at least one of the next
            // capabilities - wifi, cellular, ethernet or bluetooth
            return chain.proceed(chain.request())
        } else {
            // Any other transport, or none at all, is treated as offline.
            exceptionProvider.throwException()
        }
    }
}
