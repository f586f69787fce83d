/*
 * Tracks whether the device has a working internet connection and publishes it as a StateFlow.
 * startListenConnectionChanges registers a callback that sees networks come and go. A network with
 * the internet capability first waits in pendingNetworks while an HTTP probe runs on a background
 * coroutine. Only if that probe succeeds does the network move into validNetworks and the state
 * get recomputed. Losing a network drops it from both sets. stopListenConnectionChanges
 * unregisters the callback.
 */
package com.fenriro.sdk.ve.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.Log
import com.fenriro.sdk.core.data.ConnectionManager
import com.fenriro.sdk.core.data.ConnectionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.util.concurrent.TimeUnit

class InternetConnectionManager(private val context: Context) : ConnectionManager {
    /**
     * Stays UNDEFINED until the first network is confirmed or lost; after that it only switches
     * between CONNECTED and DISCONNECTED.
     */
    private val _hasConnection = MutableStateFlow(ConnectionState.UNDEFINED)
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    /**
     * Both sets are guarded by the lock on validNetworks, because the system callback thread and
     * the probe coroutines touch them.
     */
    private val validNetworks: MutableSet<Network> = HashSet()
    private val pendingNetworks: MutableSet<Network> = HashSet()

    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Both callers hold the lock. For example, with two validated networks, losing one leaves the
     * size at 1, so the state stays CONNECTED.
     */
    private fun checkValidNetworks() {
        Log.d(TAG, "checkValidNetworks(); connections = ${validNetworks.size}")
        _hasConnection.value = if (validNetworks.size > 0)
            ConnectionState.CONNECTED
        else
            ConnectionState.DISCONNECTED
    }

    private fun createNetworkCallback() = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            val networkCapabilities = connectivityManager?.getNetworkCapabilities(network)
            if (networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true) {
                // Count the network only after a real request through it succeeds.
                synchronized(validNetworks) { pendingNetworks.add(network) }
                // The probe blocks for up to 1500 ms, so it runs on the Default dispatcher rather
                // than the callback thread.
                CoroutineScope(Dispatchers.Default).launch {
                    val hasInternet = DoesNetworkHaveInternet.execute()
                    synchronized(validNetworks) {
                        // remove returns false if onLost already dropped the network during the
                        // probe, so a late success cannot add back a lost network. A failed probe
                        // only clears the pending entry and leaves the state unchanged.
                        if (pendingNetworks.remove(network) && hasInternet) {
                            validNetworks.add(network)
                            checkValidNetworks()
                        }
                    }
                }
            }
        }

        // Emits DISCONNECTED, even from UNDEFINED, whenever no validated network remains.
        override fun onLost(network: Network) {
            synchronized(validNetworks) {
                pendingNetworks.remove(network)
                validNetworks.remove(network)
                checkValidNetworks()
            }
        }
    }

    override val hasConnection: StateFlow<ConnectionState>
        get() = _hasConnection

    override fun startListenConnectionChanges() {
        Log.d(TAG, "startListenConnectionChanges()")
        networkCallback = createNetworkCallback()
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        // Without the system service nothing is registered and the state stays UNDEFINED.
        networkCallback?.let { connectivityManager?.registerNetworkCallback(request, it) }
    }

    override fun stopListenConnectionChanges() {
        Log.d(TAG, "stopListenConnectionChanges()")
        networkCallback?.run {
            connectivityManager?.unregisterNetworkCallback(this)
        }
        networkCallback = null
    }

    object DoesNetworkHaveInternet {
        /**
         * callTimeout caps the whole call at 1500 ms, on top of the per-phase limits.
         */
        private val client = OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
            .writeTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
            .callTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
            .build()

        /** The address asked; a setting (system property fenriro.connectionCheckUrl), which the build points at this machine. */
        @Volatile
        var checkUrl: String = System.getProperty("fenriro.connectionCheckUrl", "https://8.8.8.8")

        // Make sure that there is actually an internet connection.
        // Make a web call to Google Static DNS server.
        fun execute(): Boolean {
            return try {
                val request = Request.Builder()
                    .url(checkUrl)
                    .build()
                // use closes the response. A non-2xx status is thrown as an IOException so it
                // takes the same false path as a network failure; only IOException is turned into
                // false here.
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        throw IOException("Unexpected code $response")
                    }
                }
                true
            } catch (ex: IOException) {
                Log.e(TAG, "No internet connection", ex)
                false
            }
        }
    }

    companion object {
        private const val CONNECT_TIMEOUT: Long = 1500
        private const val TAG = "ConnectionManager"
    }
}
