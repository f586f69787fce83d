package io.flutter.plugins.flutter_video_cast

import androidx.annotation.NonNull

import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.SessionManager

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

        // Throws when the cast framework can't start (no Play services), and engine attachment
        // fails with it.
        val castContext = CastContext.getSharedInstance(flutterPluginBinding.applicationContext)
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
            // Starts a cast session requested by the launch intent: only when it carries
            // CAST_INTENT_TO_CAST_ROUTE_ID_KEY, with a connecting toast unless
            // CAST_INTENT_TO_CAST_NO_TOAST_KEY is set. The route id is then removed from the
            // intent, so a later attach with the same intent does not start the session again.
            sessionManager.startSession(intent)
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
        chromeCastFactory?.setActivity(binding.activity)
    }

    override fun onDetachedFromActivity() {
        chromeCastFactory?.setActivity(null)
    }

    override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
    }
}
