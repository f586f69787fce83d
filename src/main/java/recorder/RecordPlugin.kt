/*
 * On engine attach, a RecordMethodHandler is built and set on the messages channel. One
 * PermissionResultHandler lasts as long as the plugin and follows the activity through attach,
 * configuration change and detach. On engine detach the handler is taken off the channel and every
 * open session is disposed.
 */
package recorder

import app.permissions.PermissionResultHandler
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodChannel

/** The record plugin: its method channel, and the activity that permission requests need. */
class RecordPlugin : FlutterPlugin, ActivityAware {
    private lateinit var channel: MethodChannel
    private var handler: RecordMethodHandler? = null
    private val permissionHandler = PermissionResultHandler()
    private var binding: ActivityPluginBinding? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val handler = RecordMethodHandler(permissionHandler, binding.binaryMessenger, binding.applicationContext)
        this.handler = handler
        channel = MethodChannel(binding.binaryMessenger, "com.llfbandit.record/messages")
        channel.setMethodCallHandler(handler)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        // toMap() takes a snapshot, so the loop isn't disturbed if disposeSession changes
        // sessions.
        handler?.let { h -> h.sessions.toMap().forEach { (id, session) -> h.disposeSession(session, id) } }
        handler = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        permissionHandler.activity = binding.activity
        binding.addRequestPermissionsResultListener(permissionHandler)
        this.binding = binding
    }

    /**
     * A configuration change drops the old binding, and the next attach registers with the new
     * one.
     */
    override fun onDetachedFromActivityForConfigChanges() = onDetachedFromActivity()

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) = onAttachedToActivity(binding)

    override fun onDetachedFromActivity() {
        // The listener is removed from the binding it was added to before that binding is dropped.
        binding?.removeRequestPermissionsResultListener(permissionHandler)
        binding = null
        permissionHandler.activity = null
    }
}
