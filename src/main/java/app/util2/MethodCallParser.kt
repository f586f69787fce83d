package app.util2

import com.auth0.android.Auth0
import io.flutter.plugin.common.MethodCall

/**
 * An auth call from the Dart side, parsed: the tenant it names ([arguments], from "_account":
 * domain and clientId) and the rest of its arguments ([values]).
 */
class MethodCallParser(val arguments: Auth0, val values: Map<String, Any?>) {
    companion object {
        @JvmStatic
        fun parse(call: MethodCall): MethodCallParser {
            @Suppress("UNCHECKED_CAST")
            val values = call.arguments as? Map<String, Any?> ?: emptyMap()
            val account = values["_account"] as? Map<*, *> ?: throw IllegalArgumentException("Missing _account")
            return MethodCallParser(Auth0(account["clientId"] as String, account["domain"] as String), values)
        }
    }
}
