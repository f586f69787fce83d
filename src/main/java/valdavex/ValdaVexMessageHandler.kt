/*
 * Routes one Flutter message channel's calls to the plugin, with the branch fixed by the action
 * given at construction. Actions 0, 3 and 4 reply at once with either a wrapped result or a
 * wrapped error. Actions 1 and 2, and any other value, store a ReplyResultCallback as the plugin's
 * pendingAnswer and answer through it later. The listening branches share the plugin's
 * smsReceiver, consentReceiver and pendingAnswer, and they drop old receivers before registering a
 * new one.
 */
package valdavex

import android.content.IntentFilter
import androidx.core.content.ContextCompat
import callbacks.PluginCallback
import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.phone.SmsRetriever
import errors.ErrorWrapper
import fman.ge.smart_auth.SmartAuthPlugin
import io.flutter.plugin.common.BasicMessageChannel

class ValdaVexMessageHandler(private val plugin: SmartAuthPlugin, val action: Int) : BasicMessageChannel.MessageHandler<Any?> {
    //region MessageHandler
    override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        // Only action 2 reads the message, and action values outside 0 to 4 fall through to the
        // phone number hint branch.
        when(action) {
            0 -> {
                // Any Throwable from appSignature is sent back as a wrapped error rather than
                // thrown to the channel.
                reply.reply(try {
                    ErrorWrapper.wrapResult(plugin.appSignature())
                } catch (e: Throwable) {
                    ErrorWrapper.wrapError(e)
                })
            }
            1-> {
                val replyResultCallback = ReplyResultCallback(
                    reply = reply,
                    channel = 1
                )

                // Both earlier receivers are unregistered first, so at most one listener stays
                // registered. This handler overwrites an earlier pendingAnswer without answering
                // it.
                plugin.smsReceiver?.let {
                    plugin.unregister(it)
                    plugin.smsReceiver = null
                }
                plugin.consentReceiver?.let {
                    plugin.unregister(it)
                    plugin.consentReceiver = null
                }
                plugin.pendingAnswer = replyResultCallback
                plugin.smsReceiver = plugin.SmsBroadcastReceiver()

                // Only broadcasts for SMS_RETRIEVED_ACTION from senders holding this permission
                // reach the receiver. The receiver is exported so that a broadcast from outside
                // the app can arrive.
                val intent = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
                val permission = "com.google.android.gms.auth.api.phone.permission.SEND"

                ContextCompat.registerReceiver(
                    /* context = */ plugin.mContext,
                    /* receiver = */ plugin.smsReceiver,
                    /* filter = */ intent,
                    /* broadcastPermission = */ permission,
                    /* scheduler = */ null,
                    /* flags = */ ContextCompat.RECEIVER_EXPORTED
                )

                // Listening starts only after the receiver is registered, so a result broadcast
                // has somewhere to land.
                SmsRetriever.getClient(plugin.mContext).startSmsRetriever()
            }
            2 -> {
                // The message must be a list whose first element is a String or null; any other
                // shape throws a ClassCastException. That value goes to startSmsUserConsent as the
                // sender number.
                val phoneNumber = (message as List<Any?>)[0] as String?
                val replyResultCallback = ReplyResultCallback(
                    reply = reply,
                    channel = 2
                )
                plugin.smsReceiver?.let {
                    plugin.unregister(it)
                    plugin.smsReceiver = null
                }
                plugin.consentReceiver?.let {
                    plugin.unregister(it)
                    plugin.consentReceiver = null
                }
                plugin.pendingAnswer = replyResultCallback

                // The consent receiver listens on the same action and permission as the SMS
                // receiver.
                plugin.consentReceiver = plugin.ConsentBroadcastReceiver()

                val intent = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
                val permission = "com.google.android.gms.auth.api.phone.permission.SEND"

                ContextCompat.registerReceiver(
                    /* context = */ plugin.mContext,
                    /* receiver = */ plugin.consentReceiver,
                    /* filter = */ intent,
                    /* broadcastPermission = */ permission,
                    /* scheduler = */ null,
                    /* flags = */ ContextCompat.RECEIVER_EXPORTED
                )

                SmsRetriever.getClient(plugin.mContext).startSmsUserConsent(phoneNumber)
            }
            3 -> {
                // Only the SMS receiver is cleared here; consentReceiver and pendingAnswer stay as
                // they were.
                reply.reply(try {
                    // Stops listening without waiting for a result, and replies with ErrorWrapper.wrapResult(null).
                    plugin.smsReceiver?.let { plugin.unregister(it) }

                    plugin.smsReceiver = null

                    ErrorWrapper.wrapResult(null)
                } catch (e: Throwable) {
                    ErrorWrapper.wrapError(e)
                })
            }
            4 -> {
                reply.reply(try {
                    // This is the counterpart of action 3 for the consent receiver, and it also
                    // leaves pendingAnswer unchanged.
                    plugin.consentReceiver?.let { plugin.unregister(it) }

                    plugin.consentReceiver = null

                    ErrorWrapper.wrapResult(null)
                } catch (e: Throwable) {
                    ErrorWrapper.wrapError(e)
                })
            }
            else -> {
                // Channel 0 marks the phone number hint request.
                val replyResultCallback = ReplyResultCallback(
                    reply = reply,
                    channel = 0
                )
                plugin.pendingAnswer = replyResultCallback

                val request = GetPhoneNumberHintIntentRequest.builder().build()
                val phoneNumberHintIntent = Identity.getSignInClient(plugin.mContext).getPhoneNumberHintIntent(request)
                // On success the hint intent goes to PluginCallback(plugin, 12). On failure the
                // stored callback is answered at once with Result.failure.
                val onHintReceived = PluginCallback(plugin, 12)
                phoneNumberHintIntent
                    .addOnSuccessListener { onHintReceived(it) }
                    .addOnFailureListener { replyResultCallback(Result.failure(it)) }
            }
        }
    }
    //endregion
}
