package flutter.channel

import activitymethods.ActivityMethodHandler
import android.app.Activity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import app.util2.MethodCallParser

class ActivityChannelHandler(
  private val handlers: List<ActivityMethodHandler>,
) : MethodCallHandler {

  var activity: Activity? = null

  override fun onMethodCall(call: MethodCall, result: Result) {
    // The first matching handler wins, so duplicate method names later in the list are ignored.
    handlers
      // Get supported method.
      .firstOrNull { handler ->
        handler.methodName == call.method
      }
      // Execute supported method.
      ?.let { handler ->
        // Get supported data.
        val safeCall = MethodCallParser.parse(call)
        // The activity must be attached when a matching call arrives, or this throws.
        handler.handle(activity!!, safeCall, result)
      }
      // Report an unsupported method.
      ?: result.notImplemented()
  }

}
