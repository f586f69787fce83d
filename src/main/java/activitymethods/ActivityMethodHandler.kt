package activitymethods

import android.app.Activity
import app.util2.MethodCallParser
import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.callback.Callback
import com.auth0.android.provider.WebAuthProvider
import io.flutter.plugin.common.MethodChannel.Result
import methods.CredentialsCallback

/** One method of the web-auth channel, by its name; it needs the activity to open the browser. */
interface ActivityMethodHandler {
    val methodName: String

    fun handle(activity: Activity, request: MethodCallParser, result: Result)
}

/** webAuth#login: the tenant's login page in a browser tab; the redirect back answers. */
class WebAuthLoginHandler : ActivityMethodHandler {
    override val methodName = "webAuth#login"

    override fun handle(activity: Activity, request: MethodCallParser, result: Result) {
        WebAuthProvider.login(request.arguments)
            .apply { (request.values["scheme"] as? String)?.let { withScheme(it) } }
            .apply { (request.values["scopes"] as? List<*>)?.let { withScope(it.joinToString(" ")) } }
            .start(activity, CredentialsCallback(result))
    }
}

/** webAuth#logout: the tenant's logout page in a browser tab; the redirect back answers null. */
class WebAuthLogoutHandler : ActivityMethodHandler {
    override val methodName = "webAuth#logout"

    override fun handle(activity: Activity, request: MethodCallParser, result: Result) {
        WebAuthProvider.logout(request.arguments)
            .apply { (request.values["scheme"] as? String)?.let { withScheme(it) } }
            .start(activity, object : Callback<Void?, AuthenticationException> {
                override fun onSuccess(nothing: Void?) = result.success(null)

                override fun onFailure(error: AuthenticationException) = result.error(error.getCode(), error.getDescription(), null)
            })
    }
}
