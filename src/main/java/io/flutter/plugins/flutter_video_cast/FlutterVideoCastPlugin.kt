package io.flutter.plugins.flutter_video_cast

import W3.O_2

import android.os.Bundle
import android.os.RemoteException
import android.util.Log
import android.widget.Toast

import androidx.annotation.NonNull

import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.R
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.internal.cast.zzc

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformViewRegistry

class FlutterVideoCastPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    companion object

    private var chromeCastFactory: ChromeCastFactory? = null
    private var castSessionManager: SessionManager? = null

    override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // Dart calls arrive on this channel name, which must match the caller's.
        val channel = MethodChannel(flutterPluginBinding.binaryMessenger, "video_cast")

        channel.setMethodCallHandler(this)

        // The !! makes engine attachment throw NullPointerException if e returns null.
        val castContext = CastContext.e(flutterPluginBinding.applicationContext)!!
        castSessionManager = castContext.sessionManager

        this.chromeCastFactory = ChromeCastFactory(flutterPluginBinding.binaryMessenger)
        val platformViewRegistry: PlatformViewRegistry = flutterPluginBinding.platformViewRegistry
        // Views created under "ChromeCastButton" need the factory's activity. A view requested
        // before onAttachedToActivity fails in create.
        platformViewRegistry.registerViewFactory("ChromeCastButton", this.chromeCastFactory!!)
    }

    override fun onAttachedToActivity(@NonNull binding: ActivityPluginBinding){
        // The factory exists only after onAttachedToEngine.
        if (chromeCastFactory != null) {
            chromeCastFactory!!.setActivity(binding.activity)
        }

        val sessionManager = castSessionManager
        // Without a session manager, no session is started from the intent.
        if (sessionManager != null) {
            val intent = binding.activity.intent
            val logger = SessionManager.c
            val context = sessionManager.b
            // Starts a cast session requested by the launch intent
            try {
                Log.i(logger.a, logger.d("Start session for %s", context.packageName))
                val extras = intent.extras
                // A session is requested only when the launch intent carries a route ID.
                if (extras != null && extras.getString("CAST_INTENT_TO_CAST_ROUTE_ID_KEY") != null) {
                    val deviceName = extras.getString("CAST_INTENT_TO_CAST_DEVICE_NAME_KEY")
                    // getBoolean returns false for a missing key, so the toast shows unless the
                    // flag is explicitly set.
                    if (!extras.getBoolean("CAST_INTENT_TO_CAST_NO_TOAST_KEY")) {
                        Toast.makeText(
                            context,
                            context.getString(R.string.cast_connecting_to_device, deviceName),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    val sessionBinder = sessionManager.a
                    // The extras are copied so that removing the route ID from the intent below
                    // does not alter what is sent.
                    val bundle = Bundle(extras)
                    val parcel = sessionBinder.zza()
                    zzc.zzc(parcel, bundle)
                    sessionBinder.zzc(9, parcel)
                    // Removing the route ID stops a later attach with the same intent from
                    // starting the session again.
                    intent.removeExtra("CAST_INTENT_TO_CAST_ROUTE_ID_KEY")
                }
            } catch (e: RemoteException) {
                // Failure is only logged, and attaching to the activity carries on.
                logger.a(e, "Unable to call %s on %s.", "startSession", O_2::class.java.simpleName)
            }
        }
    }

    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: MethodChannel.Result) {
        if (call.method == "stop_chrome_cast") {
            val video = call.argument<Map<*,*>>("stop")
            // With no session manager the call does nothing, yet it still reports success.
            castSessionManager?.endCurrentSession(true)
            result.success(null)
        } else {
            // Unknown methods also answer success(null) rather than notImplemented.
            result.success(null)
        }
    }

    override fun onDetachedFromActivityForConfigChanges() {
    }

    override fun onReattachedToActivityForConfigChanges(@NonNull binding: ActivityPluginBinding) {
    }

    override fun onDetachedFromActivity() {
    }

    override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
    }
}
