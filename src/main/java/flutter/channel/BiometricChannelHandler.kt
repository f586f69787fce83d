package flutter.channel

import android.app.Activity
import android.content.Intent
import com.auth0.android.authentication.AuthenticationAPIClient
import com.auth0.android.authentication.storage.SecureCredentialsManager
import com.auth0.android.authentication.storage.SharedPreferencesStorage
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.ActivityResultListener
import app.util2.MethodCallParser
import securemethods.PluginMethodHandler

class BiometricChannelHandler(
  private val handlers: List<PluginMethodHandler>,
) : MethodCallHandler, ActivityResultListener {

  var activity: Activity? = null
  var authenticator: SecureCredentialsManager? = null

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
    // Reports the result as handled when no authenticator has been created yet.
    return authenticator?.checkAuthenticationResult(requestCode, resultCode) ?: true
  }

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
        val safeHolder = AuthenticationAPIClient(safeCall.arguments)
        // The activity must be attached when a matching call arrives, or this throws.
        val activity = activity!!
        val typedHandler = SharedPreferencesStorage(activity)

        // Prepare the authenticator which helps to validate the biometric data.
        val auth = SecureCredentialsManager(activity, safeHolder, typedHandler)
        authenticator = auth

        // Set up device credentials intent so that the user can enter the device password to unlock the credentials.
        val authenticationInfo = safeCall.values["localAuthentication"] as Map<String, Any?>?
        if (authenticationInfo != null) {
          val title = authenticationInfo["title"] as String?
          val description = authenticationInfo["description"] as String?
          // Keyguard device credential (request code 111) before the credentials are decrypted; a
          // ComponentActivity not yet started gets a result launcher, any other the activity itself.
          auth.requireAuthentication(activity, 111, title, description)
        }
        // Without localAuthentication, the authenticator created for this call does not require
        // device authentication.
        handler.handle(auth, activity, safeCall, result)
      }
      // Report an unsupported method.
      ?: result.notImplemented()
  }

}
