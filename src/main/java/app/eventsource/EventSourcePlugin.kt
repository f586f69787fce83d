/*
 * Bridges the Flutter method channel "event_source" to a LaunchDarkly EventSource stream carried
 * over OkHttp. A connect call builds a fresh client and source, stores them with the callbacks in
 * EventSourceManager's shared fields, and replies at once. Stream callbacks come back through
 * sendEvent as "event_source/event" calls. Disconnect and engine detach tear the shared source and
 * client down again. The channel must be set in onAttachedToEngine before anything calls
 * sendEvent.
 */
package app.eventsource

import com.launchdarkly.eventsource.EventSource
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.net.URI
import java.util.concurrent.TimeUnit
import okhttp3.Headers.Companion.toHeaders
import okhttp3.OkHttpClient

class EventSourcePlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private lateinit var channel: MethodChannel

    /**
     * Because channel is lateinit, a call before onAttachedToEngine throws
     * UninitializedPropertyAccessException.
     */
    fun sendEvent(data: Map<String, Any?>) {
        channel.invokeMethod("event_source/event", data)
    }

    override fun onAttachedToEngine(
        flutterPluginBinding: FlutterPlugin.FlutterPluginBinding,
    ) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "event_source")
        channel.setMethodCallHandler(this)
    }

    /**
     * Releases the shared source, handler and client, but sends no close event to Flutter.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        EventSourceManager.sourceFactory?.close()
        EventSourceManager.sourceFactory = null
        EventSourceManager.handler = null
        EventSourceManager.client?.dispatcher?.executorService?.shutdown()
        EventSourceManager.client = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "event_source/connect" -> {
                // Missing or non-map arguments become an empty map, so they end in the URL error
                // below.
                val arg = call.arguments as? Map<String, Any> ?: mapOf()
                val url = arg["url"] as? String
                val headers = arg["headers"] as? Map<String, String>
                val lastEventId = arg["lastEventId"] as? String
                if (url == null) {
                    result.error("E_ERRORCODE_910", "Invalid arguments: URL is required", null)
                } else {
                    EventSourceManager.logDebug("Connecting to: $url")

                    // The previous stream and client executor are shut down before being replaced,
                    // so a repeated connect does not leave an older stream running.
                    EventSourceManager.sourceFactory?.close()
                    EventSourceManager.client?.dispatcher?.executorService?.shutdown()

                    // A read timeout of 0 keeps the event stream open without limit
                    EventSourceManager.client =
                        OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(0, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .build()

                    val handler = EventSourceHandler(EventSourceManager.INSTANCE)
                    EventSourceManager.handler = handler

                    try {
                        // URI.create throws on a malformed URL, and the catch below turns that
                        // into an error event.
                        val source = EventSource.Builder(handler, URI.create(url)).apply {
                                client(EventSourceManager.client!!)
                                if (headers != null) {
                                    this.headers(headers.toHeaders())
                                }
                                if (lastEventId != null) {
                                    this.lastEventId(lastEventId)
                                }
                            }.also {
                                EventSourceManager.logDebug("With headers: ${headers?.keys}")
                                EventSourceManager.logDebug("With lastEventId: $lastEventId")
                            }.build()
                        EventSourceManager.sourceFactory = source
                        source.start()
                    } catch (e: Exception) {
                        EventSourceManager.logDebug("Failed to connect: ${e.message}")
                        // The lambda reads onError when it runs, not when it is posted, so it uses
                        // whatever forwarder is assigned by then.
                        EventSourceManager.mainHandler.post { EventSourceManager.onError?.invoke(e.message ?: "") }
                    }

                    EventSourceManager.onOpen = {
                        sendEvent(mapOf("event" to "open"))
                    }

                    // The numbers pick EventForwarder branches: 0 forwards a message map, 1 an
                    // error text, and 2 falls into the close branch.
                    EventSourceManager.onMessage = EventForwarder(this, 0)
                    EventSourceManager.onError = EventForwarder(this, 1)
                    EventSourceManager.onClosed = EventForwarder(this, 2)

                    // The reply is success even when building or starting the source failed; that
                    // failure reaches Flutter only as an error event.
                    result.success(null)
                }
            }

            "event_source/disconnect" -> {
                EventSourceManager.logDebug("Disconnecting...")

                // The forwarder is captured before onClosed is cleared below, so the close event
                // can still be sent afterwards.
                val closeForwarder = EventSourceManager.onClosed

                EventSourceManager.sourceFactory?.close()
                EventSourceManager.sourceFactory = null

                EventSourceManager.client?.dispatcher?.executorService?.shutdown()
                EventSourceManager.client = null

                EventSourceManager.onOpen = null
                EventSourceManager.onMessage = null
                EventSourceManager.onError = null
                EventSourceManager.onClosed = null

                // EventForwarder type 2 turns true into a close event with data "manual". If no
                // connect ever ran, closeForwarder is null and nothing is sent.
                EventSourceManager.mainHandler.post {
                    // The close was requested from this side
                    closeForwarder?.invoke(true)
                }

                result.success(null)
            }

            else -> result.notImplemented()
        }
    }
}
