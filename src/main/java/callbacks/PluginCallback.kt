/*
 * Runs as a function on the hint intent that Play services returns, and launches it from the
 * plugin's current activity. When there is no activity, the waiting answer fails at once instead.
 */
package callbacks

import android.app.PendingIntent
import fman.ge.smart_auth.SmartAuthPlugin

/** Kind 12: opens the phone-number hint that Play services handed back, for a result. */
class PluginCallback(private val plugin: SmartAuthPlugin, private val kind: Int) : (PendingIntent) -> Unit {
    override fun invoke(hintIntent: PendingIntent) {
        val activity = plugin.activity
        if (activity == null) {
            // The waiting answer is cleared after it fails, so this path cannot answer it a second
            // time.
            plugin.pendingAnswer?.invoke(Result.failure(IllegalStateException("No activity to show the phone number hint")))
            plugin.pendingAnswer = null
            return
        }
        activity.startIntentSenderForResult(hintIntent.intentSender, SmartAuthPlugin.HINT_REQUEST, null, 0, 0, 0)
    }
}
