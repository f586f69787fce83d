package flutter.channel

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.lifecycle.Lifecycle
import auth.BiometricAuthenticator
import com.auth0.android.authentication.storage.SharedPreferencesStorage
import app.support.TypedHolder
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.ActivityResultListener
import app.util2.MethodCallParser
import securemethods.PluginMethodHandler

class BiometricChannelHandler(
  private val handlers: List<PluginMethodHandler>,
) : MethodCallHandler, ActivityResultListener {

  lateinit var activity: Activity
  var authenticator: BiometricAuthenticator? = null

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
    // Reports the result as handled when no authenticator has been created yet.
    return authenticator?.handleActivityResult(requestCode, resultCode) ?: true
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
        val safeHolder = TypedHolder(safeCall.arguments)
        // The activity is lateinit, so it must be assigned before the first matching call.
        val typedHandler = SharedPreferencesStorage(activity)

        // Prepare the authenticator which helps to validate the biometric data.
        val auth = authenticator ?: BiometricAuthenticator(activity, safeHolder, typedHandler)
        authenticator = auth

        // Set up device credentials intent so that the user can enter the device password to unlock the credentials.
        val authenticationInfo = safeCall.values["localAuthentication"] as Map<String, Any?>?
        if (authenticationInfo != null) {
          val title = authenticationInfo["title"] as String?
          val description = authenticationInfo["description"] as String?
          val keyguardManager = activity.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
          auth.credentialIntent = keyguardManager.createConfirmDeviceCredentialIntent(title, description)
          // Credential fallback needs a secure lock screen and a non-null intent, because the
          // intent is null when no lock is set.
          auth.deviceCredentialAvailable = (keyguardManager.isDeviceSecure || keyguardManager.isKeyguardSecure) && auth.credentialIntent != null
          if (auth.deviceCredentialAvailable) {
            // The launcher callback passes this same code back, so handleActivityResult sees one
            // value on both result paths.
            auth.requestCode = 111
            if (activity is ComponentActivity) {
              // We can use type-safe activity result callbacks for our authenticator.
              val componentActivity = activity as ComponentActivity
              if (!componentActivity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                auth.launcher = componentActivity.registerForActivityResult(StartActivityForResult(), componentActivity.activityResultRegistry) { activityResult ->
                  auth.handleActivityResult(auth.requestCode, activityResult.resultCode)
                }
              } else {
                // Result launchers can only be registered before the lifecycle is started, so the authenticator uses the activity directly.
                auth.activity = activity
              }
            } else {
              // Any other activity is handed to the authenticator directly.
              auth.activity = activity
            }
          }
        }
        // Without localAuthentication, credential fields set by an earlier call stay on the reused
        // authenticator.
        handler.handle(auth, activity, safeCall, result)
      }
      // Report an unsupported method.
      ?: result.notImplemented()
  }

}
