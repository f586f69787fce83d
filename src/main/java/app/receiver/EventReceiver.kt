/*
 * Routes each broadcast to one of several handlers, chosen by the integer kind fixed at
 * construction, with owner cast to the type that kind expects. Kinds 0, 4 and 6 pass work on to
 * the owner, by posting a task or sending a message. Kinds 1 and 2 refresh a Facebook widget. Kind
 * 5 classifies the active network through getNetworkType before reporting it to a NetworkMonitor,
 * and kind 7 relays the broadcast to receivers held in a ReceiverRegistry. Any kind outside 0 to 7
 * records whether the user is present, and an owner of the wrong type fails with a cast exception
 * on the first broadcast.
 */
package app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.BatteryManager
import android.os.Handler
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import androidx.media3.exoplayer.video.d_2
import app.ads.UserPresenceTracker
import app.broadcast.ReceiverRegistry
import app.media.MediaEventHost
import app.network.NetworkMonitor
import app.network.NetworkStateListener
import app.network.Util2
import app.tracker.WidgetTracker
import com.facebook.AccessToken
import com.facebook.Profile
import com.facebook.internal.U_2
import com.facebook.login.widget.LoginButton
import com.facebook.login.widget.ProfilePictureView
import com.github.rmtmckenzie.native_device_orientation.f
import com.squareup.picasso.n
import io.flutter.plugin.common.EventChannel
import java.util.WeakHashMap

/**
 * Broadcast receiver shared by several components; [kind] selects which one handles
 * the broadcast and [owner] is the component it reports to.
 */
class EventReceiver(val owner: Any?, val kind: Int) : BroadcastReceiver() {
    /**
     * Fixes kind at 4, the branch that turns connectivity and airplane-mode broadcasts into
     * messages for the given owner.
     */
    constructor(fetcher: n) : this(fetcher, 4)

    override fun onReceive(context: Context, intent: Intent?) {
        when (kind) {
            0 -> {
                // Actions other than battery-changed leave the when without doing anything, as in
                // kinds 1 and 2.
                if (Intent.ACTION_BATTERY_CHANGED == intent!!.action) {
                    // EXTRA_PLUGGED is 0 on battery and -1 when missing, and both pass true to the
                    // posted task; any positive plug source passes false.
                    val plugged = if (intent.getIntExtra(
                            BatteryManager.EXTRA_PLUGGED,
                            -1
                        ) <= 0
                    ) 1 else 0
                    (((owner as BatteryMonitor?)!!.handler as Handler)).post(
                        LicenseManager(1, this, plugged != 0)
                    )
                    return
                }
            }
            1 -> if ("com.facebook.sdk.ACTION_CURRENT_ACCESS_TOKEN_CHANGED" == intent!!.action) {
                // Extract old and new access tokens
                val oldAccessToken = intent
                    .getParcelableExtra<AccessToken>("com.facebook.sdk.EXTRA_OLD_ACCESS_TOKEN")
                val newAccessToken = intent
                    .getParcelableExtra<AccessToken>("com.facebook.sdk.EXTRA_NEW_ACCESS_TOKEN")

                // The owner's widget must be a LoginButton; any other widget throws
                // ClassCastException here.
                val loginButton = (owner as WidgetTracker).widget as LoginButton
                loginButton.m()
                loginButton.k()
                return
            }
            2 -> if ("com.facebook.sdk.ACTION_CURRENT_PROFILE_CHANGED" == intent!!.action) {
                val oldProfile = intent.getParcelableExtra<Profile>(
                    "com.facebook.sdk.EXTRA_OLD_PROFILE"
                )
                val newProfile = intent.getParcelableExtra<Profile>(
                    "com.facebook.sdk.EXTRA_NEW_PROFILE"
                )
                val tracker = owner as WidgetTracker
                // A broadcast without a new profile passes a null id to the view instead of
                // keeping the old one.
                val profileId = if (newProfile != null) newProfile.a else null
                val pictureView = tracker.widget as ProfilePictureView
                pictureView.setProfileId(profileId)
                pictureView.f(true)
                return
            }
            3 -> {
                val orientationListener = owner as f?
                val manager = orientationListener!!.a
                val orientation = U_2.n(orientationListener.b)
                // A result equal to the stored one sends nothing, so repeated broadcasts with an
                // unchanged value produce a single event; a new value is stored before its name
                // reaches the event sink.
                if (orientation != orientationListener.e) {
                    orientationListener.e = orientation
                    val sink = (orientationListener.c
                        .b as EventChannel.EventSink?)
                    sink!!.success(orientation.name)
                }
                return
            }
            4 -> {
                val fetcher = owner as n?
                if (intent == null) {
                    return
                }
                val action = intent.action
                if (ConnectivityManager.CONNECTIVITY_ACTION == action) {
                    // activeNetworkInfo can be null when nothing is active; it is sent as the
                    // object of message 9 either way.
                    val activeNetwork = (context.getSystemService(
                        Context.CONNECTIVITY_SERVICE
                    ) as ConnectivityManager).activeNetworkInfo
                    fetcher!!.h.sendMessage(fetcher.h.obtainMessage(9, activeNetwork))
                } else if ("android.intent.action.AIRPLANE_MODE" == action) {
                    if (intent.hasExtra("state")) {
                        // Airplane mode goes out as message 10, with arg1 set to 1 for on and 0
                        // for off; a broadcast lacking the state extra sends nothing.
                        val airplaneMode = if (intent.getBooleanExtra("state", false)) 1 else 0
                        fetcher!!.h.sendMessage(
                            fetcher.h.obtainMessage(
                                10,
                                airplaneMode,
                                0
                            )
                        )
                    }
                }
                return
            }
            5 -> {
                // The connection is classified first; getNetworkType lists the codes.
                val connManager = context.getSystemService(
                    Context.CONNECTIVITY_SERVICE
                ) as ConnectivityManager?
                val networkType = getNetworkType(connManager)
                val adapter = owner as NetworkMonitor?
                if (Util2.sdkInt >= 29
                    && networkType == 5
                ) {
                    // On 4G, let a phone state listener report the network type instead.
                    try {
                        // Only reached on SDK 29 and later with code 5. If the telephony calls
                        // succeed, the branch returns and updateNetworkType below is skipped; a
                        // RuntimeException from them falls through to it with code 5.
                        val telephonyManager =
                            context.getSystemService(
                                Context.TELEPHONY_SERVICE
                            ) as TelephonyManager
                        val listener = NetworkStateListener(adapter)
                        // Below SDK 31 service-state changes are requested; from 31 the
                        // display-info event is used. The listener is then unregistered with
                        // LISTEN_NONE before returning.
                        if (Util2.sdkInt < 31) {
                            telephonyManager.listen(listener, PhoneStateListener.LISTEN_SERVICE_STATE)
                        } else {
                            telephonyManager.listen(listener, PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED)
                        }
                        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE)
                        return
                    } catch (e: RuntimeException) {
                        // Ignore and fall through with the original network type.
                    }
                }
                // Reached when SDK is below 29, when the code is not 5, or when the telephony path
                // threw.
                NetworkMonitor.updateNetworkType(adapter, networkType)
                return
            }
            6 -> {
                // Nothing runs on the receiver thread; a task is posted to the host's handler.
                val host = owner as MediaEventHost?
                ((host!!.handler as Handler)).post(d_2(host, 25))
                return
            }
            7 -> {
                val localReceiverManager = owner as ReceiverRegistry
                // Matching receivers are collected before any is called, so a receiver that
                // changes the map from its onReceive does not disturb the iteration. The lock is
                // held through the whole dispatch, so other threads locking the registry wait
                // until every receiver has run.
                synchronized(localReceiverManager) {
                    val requestedReceivers = ArrayList<BroadcastReceiver>()

                    for ((key, value) in localReceiverManager.receivers as WeakHashMap<*, *>) {
                        // Matching is by action alone: a filter with several actions matches if
                        // any of them equals the broadcast's. Keys are weak, so a receiver
                        // reclaimed by the garbage collector drops out of the map.
                        if ((value as IntentFilter).hasAction(intent!!.action)) {
                            requestedReceivers.add(key as BroadcastReceiver)
                        }
                    }
                    var i = 0
                    val size = requestedReceivers.size
                    while (i < size) {
                        requestedReceivers[i].onReceive(context, intent)
                        i++
                    }
                }
                return
            }
            else -> {
                // User present sets the flag, screen off clears it, and any other action leaves it
                // unchanged.
                val userPresenceTracker = owner as UserPresenceTracker?
                if (intent!!.action == Intent.ACTION_USER_PRESENT) {
                    userPresenceTracker!!.userPresent = true
                } else if (Intent.ACTION_SCREEN_OFF == intent.action) {
                    userPresenceTracker!!.userPresent = false
                }
            }
        }
    }

    // Maps the active connection to the network type code reported to the monitor.
    private fun getNetworkType(connectivityManager: ConnectivityManager?): Int {
        // The result is 0 when there is no manager or its state can't be read, 1 when nothing is
        // connected, and otherwise a code chosen by connection type.
        if (connectivityManager == null) {
            return 0
        }
        val networkInfo: NetworkInfo?
        try {
            networkInfo = connectivityManager.activeNetworkInfo
        } catch (e: SecurityException) {
            return 0
        }
        if (networkInfo == null || !networkInfo.isConnected) {
            return 1
        }
        // For example, Wi-Fi gives 2, a mobile connection with subtype 13 gives 5, one with
        // subtype 1 gives 3, and a type not listed gives 8.
        when (networkInfo.type) {
            ConnectivityManager.TYPE_WIFI -> return 2
            ConnectivityManager.TYPE_WIMAX -> return 5
            ConnectivityManager.TYPE_ETHERNET -> return 7
            ConnectivityManager.TYPE_MOBILE,
            ConnectivityManager.TYPE_MOBILE_DUN,
            ConnectivityManager.TYPE_MOBILE_HIPRI ->
                // Cellular connections are classified by their radio subtype.
                return when (networkInfo.subtype) {
                    1, 2 -> 3
                    3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 17 -> 4
                    13 -> 5
                    // Subtype 18 reports the same code as Wi-Fi.
                    18 -> 2
                    // Subtype 20 gives 9 only on SDK 29 and later; earlier releases get 0, the
                    // same code as unreadable state.
                    20 -> if (Util2.sdkInt < 29) 0 else 9
                    else -> 6
                }
            else -> return 8
        }
    }
}
