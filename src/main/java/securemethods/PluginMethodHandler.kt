/*
 * Four handlers, each bound to one credentials-manager method name, turn a channel call's
 * arguments into a SecureCredentialsManager operation and answer it through the Flutter Result.
 * Arguments come from request.values. Save, check and clear answer at once, while get answers
 * later from the manager's callback. None of the four reads activity.
 */
package securemethods

import android.app.Activity
import app.util2.MethodCallParser
import com.auth0.android.authentication.storage.CredentialsManagerException
import com.auth0.android.authentication.storage.SecureCredentialsManager
import com.auth0.android.callback.Callback
import com.auth0.android.result.Credentials
import io.flutter.plugin.common.MethodChannel.Result
import java.util.Date
import methods.CredentialsCallback

/** One method of the credentials-manager channel, by its name. */
interface PluginMethodHandler {
    val methodName: String

    fun handle(manager: SecureCredentialsManager, activity: Activity, request: MethodCallParser, result: Result)
}

/** credentialsManager#saveCredentials: keeps the credentials the call gives, encrypted. */
class SaveCredentialsHandler : PluginMethodHandler {
    override val methodName = "credentialsManager#saveCredentials"

    override fun handle(manager: SecureCredentialsManager, activity: Activity, request: MethodCallParser, result: Result) {
        // A missing or wrongly typed credentials map, idToken, accessToken, tokenType or expiresAt
        // makes a cast throw before anything is saved; refreshToken and scope may be null.
        val c = request.values["credentials"] as Map<*, *>
        // expiresAt may be any Number: toLong truncates a Double, and Date reads the result as
        // milliseconds since the epoch.
        manager.saveCredentials(Credentials(c["idToken"] as String, c["accessToken"] as String, c["tokenType"] as String,
            c["refreshToken"] as String?, Date((c["expiresAt"] as Number).toLong()), c["scope"] as String?))
        // Reached only when saveCredentials returns without throwing.
        result.success(true)
    }
}

/** credentialsManager#hasValidCredentials. */
class HasValidCredentialsHandler : PluginMethodHandler {
    override val methodName = "credentialsManager#hasValidCredentials"

    override fun handle(manager: SecureCredentialsManager, activity: Activity, request: MethodCallParser, result: Result) {
        // An absent or null minTtl counts as 0, and a fractional one is truncated, so 30.9 is
        // checked as 30.
        result.success(manager.hasValidCredentials((request.values["minTtl"] as Number? ?: 0).toLong()))
    }
}

/** credentialsManager#getCredentials: the kept credentials (after the device credential, when asked for). */
class GetCredentialsHandler : PluginMethodHandler {
    override val methodName = "credentialsManager#getCredentials"

    override fun handle(manager: SecureCredentialsManager, activity: Activity, request: MethodCallParser, result: Result) {
        manager.getCredentials(object : Callback<Credentials, CredentialsManagerException> {
            override fun onSuccess(credentials: Credentials) = result.success(CredentialsCallback.credentialsMap(credentials))

            // The error code repeats the method name, and details are always null.
            override fun onFailure(error: CredentialsManagerException) = result.error("credentialsManager#getCredentials", error.message, null)
        })
    }
}

/** credentialsManager#clearCredentials. */
class ClearCredentialsHandler : PluginMethodHandler {
    override val methodName = "credentialsManager#clearCredentials"

    override fun handle(manager: SecureCredentialsManager, activity: Activity, request: MethodCallParser, result: Result) {
        manager.clearCredentials()
        result.success(true)
    }
}
