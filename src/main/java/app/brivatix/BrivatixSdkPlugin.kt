/*
 * Connects a Flutter method channel to this handler while the plugin is attached to an engine. It
 * answers the version query with the device's Android release string and reports every other
 * method name as not implemented.
 */
package app.brivatix

import android.os.Build

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class BrivatixSdkPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Set in onAttachedToEngine and read again in onDetachedFromEngine, so attaching must come
     * first.
     */
    lateinit var channel: MethodChannel

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "imglysdk")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when {
            call.method == "getPlatformVersion" -> {
                result.success("Android ${Build.VERSION.RELEASE}")
            }
            else -> {
                result.notImplemented()
            }
        }
    }
}
