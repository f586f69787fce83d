package methods

import app.util2.MethodCallParser
import com.auth0.android.authentication.AuthenticationAPIClient
import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.callback.Callback
import com.auth0.android.result.Credentials
import io.flutter.plugin.common.MethodChannel.Result

/** One method of the authentication API channel, by its name. */
interface FlutterMethodHandler {
    val methodName: String

    fun handle(api: AuthenticationAPIClient, request: MethodCallParser, result: Result)
}

/** auth#login: a password login against the tenant, in the realm (connection) the call names. */
class LoginApiHandler : FlutterMethodHandler {
    override val methodName = "auth#login"

    override fun handle(api: AuthenticationAPIClient, request: MethodCallParser, result: Result) {
        val values = request.values
        api.login(values["usernameOrEmail"] as String, values["password"] as String, values["connectionOrRealm"] as String)
            .apply { (values["scopes"] as? List<*>)?.let { setScope(it.joinToString(" ")) } }
            .start(CredentialsCallback(result))
    }
}

/** Answers with the credentials as a map, or with the tenant's error code and description. */
class CredentialsCallback(private val result: Result) : Callback<Credentials, AuthenticationException> {
    override fun onSuccess(credentials: Credentials) {
        result.success(credentialsMap(credentials))
    }

    override fun onFailure(error: AuthenticationException) {
        result.error(error.getCode(), error.getDescription(), null)
    }

    companion object {
        fun credentialsMap(credentials: Credentials): Map<String, Any?> = mapOf(
            "accessToken" to credentials.accessToken,
            "idToken" to credentials.idToken,
            "refreshToken" to credentials.refreshToken,
            "tokenType" to credentials.type,
            "expiresAt" to credentials.expiresAt.time,
            "scope" to credentials.scope,
        )
    }
}
