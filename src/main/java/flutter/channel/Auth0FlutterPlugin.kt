/*
 * Exposes three method channels, named auth0.com/auth0_flutter/ plus auth, web_auth or
 * credentials_manager, each dispatching calls to its own handler built from a fixed list of method
 * handlers. The channels are created when the engine attaches and released when it detaches. The
 * web-auth and credentials handlers receive the activity while one is attached, and the
 * credentials handler also gets that activity's results. Configuration changes reuse the detach
 * and attach paths.
 */
package flutter.channel

import activitymethods.WebAuthLoginHandler
import activitymethods.WebAuthLogoutHandler
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodChannel
import methods.LoginApiHandler
import securemethods.ClearCredentialsHandler
import securemethods.GetCredentialsHandler
import securemethods.HasValidCredentialsHandler
import securemethods.SaveCredentialsHandler

/**
 * The sign-in plugin: the authentication API, web-auth and credentials-manager channels, each with
 * the method handlers it is given; the last two get the activity.
 */
class Auth0FlutterPlugin : FlutterPlugin, ActivityAware {
    /**
     * Handlers are built once per plugin instance and reused if the engine attaches again.
     */
    private val apiHandler = ChannelDispatcher(listOf(LoginApiHandler()))
    private val webAuthHandler = ActivityChannelHandler(listOf(WebAuthLoginHandler(), WebAuthLogoutHandler()))
    private val credentialsHandler = BiometricChannelHandler(listOf(
        SaveCredentialsHandler(), HasValidCredentialsHandler(), GetCredentialsHandler(), ClearCredentialsHandler()))
    private val channels = mutableListOf<MethodChannel>()
    private var binding: ActivityPluginBinding? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Pairs each channel suffix with its handler, giving names such as
        // auth0.com/auth0_flutter/web_auth.
        for ((name, handler) in listOf("auth" to apiHandler, "web_auth" to webAuthHandler, "credentials_manager" to credentialsHandler)) {
            val channel = MethodChannel(binding.binaryMessenger, "auth0.com/auth0_flutter/$name")
            channel.setMethodCallHandler(handler)
            channels.add(channel)
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Removing the handlers stops calls reaching this plugin; clearing the list keeps a later
        // attach from holding stale channels.
        channels.forEach { it.setMethodCallHandler(null) }
        channels.clear()
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        webAuthHandler.activity = binding.activity
        credentialsHandler.activity = binding.activity
        binding.addActivityResultListener(credentialsHandler)
        // The binding is kept only so that onDetachedFromActivity can remove the same result
        // listener.
        this.binding = binding
    }

    /**
     * A configuration change drops the activity, and onReattachedToActivityForConfigChanges hands
     * the new one in through the normal attach path.
     */
    override fun onDetachedFromActivityForConfigChanges() = onDetachedFromActivity()

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) = onAttachedToActivity(binding)

    override fun onDetachedFromActivity() {
        binding?.removeActivityResultListener(credentialsHandler)
        binding = null
        webAuthHandler.activity = null
        credentialsHandler.activity = null
    }
}
