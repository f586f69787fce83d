/*
 * Routes each Flutter method-channel call to the first handler whose methodName equals the call's
 * method, so with duplicate names the earlier handler wins; the call is parsed and an API client
 * is built before the handler runs, and unmatched methods report notImplemented.
 */
package flutter.channel

import com.auth0.android.authentication.AuthenticationAPIClient
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import methods.FlutterMethodHandler
import app.util2.MethodCallParser

class ChannelDispatcher(
  private val handlers: List<FlutterMethodHandler>,
) : MethodCallHandler {

  override fun onMethodCall(call: MethodCall, result: Result) {
    handlers
      // Get supported method.
      .firstOrNull { handler ->
        handler.methodName == call.method
      }
      // Execute supported method.
      ?.let { handler ->
        // Get supported data.
        val safeCall = MethodCallParser.parse(call)
        // A new client is built from the parsed arguments on every matched call.
        val safeHolder = AuthenticationAPIClient(safeCall.arguments)
        handler.handle(safeHolder, safeCall, result)
      }
      // Report an unsupported method.
      ?: result.notImplemented()
  }

}
