/*
 * Creates one message channel per name in METHODS, handled by a ValdaVexMessageHandler given this
 * plugin and the name's index as its action. Answers are delivered through the single
 * pendingAnswer slot: answer invokes it and then clears it, so each stored callback fires at most
 * once. The retriever receiver answers directly. The consent receiver instead opens the consent
 * screen, and that screen's result, like the phone-hint result, arrives in onActivityResult. The
 * activity and binding are held only between activity attach and detach.
 */
package fman.ge.smart_auth

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.PluginRegistry
import io.flutter.plugin.common.StandardMessageCodec
import valdavex.AppSignatureHelper
import valdavex.ValdaVexMessageHandler

/**
 * SMS authentication: one message channel per request (ValdaVexMessageHandler's action), the SMS
 * Retriever and User Consent receivers, and the activity results of the consent and phone-hint
 * screens. A deferred request is answered through [pendingAnswer].
 */
class SmartAuthPlugin : FlutterPlugin, ActivityAware, PluginRegistry.ActivityResultListener {
    /**
     * Set in onAttachedToEngine; appSignature or unregister called before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context
    var activity: Activity? = null
    private var binding: ActivityPluginBinding? = null
    private val channels = mutableListOf<BasicMessageChannel<Any?>>()

    /** The pending answer of the SMS retriever, consent or phone-hint request. */
    var pendingAnswer: ((Result<Any?>) -> Unit)? = null
    /** The SMS Retriever receiver while it listens. */
    var smsReceiver: SmsBroadcastReceiver? = null
    /** The User Consent receiver while it listens. */
    var consentReceiver: ConsentBroadcastReceiver? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        mContext = binding.applicationContext
        // The list index becomes the action: getAppSignature is 0 and requestPhoneNumberHint is 5,
        // on channel dev.flutter.pigeon.smart_auth.SmartAuthApi.getAppSignature and so on.
        METHODS.forEachIndexed { action, method ->
            val channel = BasicMessageChannel<Any?>(binding.binaryMessenger, "dev.flutter.pigeon.smart_auth.SmartAuthApi.$method", StandardMessageCodec.INSTANCE)
            channel.setMessageHandler(ValdaVexMessageHandler(this, action))
            channels.add(channel)
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channels.forEach { it.setMessageHandler(null) }
        channels.clear()
        // Receivers still listening at engine detach are stopped; the fields are then cleared so
        // no stale receiver is kept.
        smsReceiver?.let { unregister(it) }
        consentReceiver?.let { unregister(it) }
        smsReceiver = null
        consentReceiver = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        this.binding = binding
        binding.addActivityResultListener(this)
    }

    override fun onDetachedFromActivityForConfigChanges() = onDetachedFromActivity()

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) = onAttachedToActivity(binding)

    override fun onDetachedFromActivity() {
        binding?.removeActivityResultListener(this)
        binding = null
        activity = null
    }

    /** The app's SMS hash: the first of its signing certificates, hashed with its package name. */
    fun appSignature(): String? {
        // GET_SIGNATURES is deprecated, hence the suppression.
        val packageName = mContext.packageName
        @Suppress("DEPRECATION")
        val signatures = mContext.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
        // Returns the hash of the first signature that hashes to a non-null value; it is null when
        // there are no signatures or every hash is null.
        return signatures?.firstNotNullOfOrNull { AppSignatureHelper.createHash(packageName, it.toCharsString()) }
    }

    /** Stops a receiver; one that is no longer registered is ignored. */
    fun unregister(receiver: BroadcastReceiver) {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, which is why that case is caught.
            mContext.unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            // not registered
        }
    }

    private fun answer(result: Result<Any?>) {
        // With nothing pending, the result is dropped.
        pendingAnswer?.invoke(result)
        pendingAnswer = null
    }

    /**
     * Returns true only for the two request codes, so other result listeners still receive every
     * other code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        when (requestCode) {
            // A cancelled consent screen answers success(null) rather than a failure.
            USER_CONSENT_REQUEST -> answer(Result.success(
                if (resultCode == Activity.RESULT_OK) data?.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE) else null))
            HINT_REQUEST -> answer(
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // runCatching turns an exception from getPhoneNumberFromIntent into a failed
                    // Result instead of letting it escape.
                    runCatching<Any?> { Identity.getSignInClient(mContext).getPhoneNumberFromIntent(data) }
                } else {
                    Result.success(null)
                })
            else -> return false
        }
        return true
    }

    /**
     * Returns null for any other action, or when no status extra is present.
     */
    private fun status(intent: Intent): Status? =
        if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) intent.extras?.get(SmsRetriever.EXTRA_STATUS) as Status? else null

    /** Answers the SMS Retriever request with the message, or fails it on timeout. */
    inner class SmsBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts without a status are ignored, and the receiver stays registered.
            val status = status(intent) ?: return
            // Stops listening before answering, so each retriever request is answered by one
            // broadcast at most.
            unregister(this)
            smsReceiver = null
            if (status.statusCode == CommonStatusCodes.SUCCESS) {
                answer(Result.success(intent.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)))
            } else {
                // A non-success code, for example a timeout, fails with getStatusCodeString's name
                // for it, such as TIMEOUT.
                answer(Result.failure(IllegalStateException("SMS Retriever ended: ${CommonStatusCodes.getStatusCodeString(status.statusCode)}")))
            }
        }
    }

    /** Shows the User Consent screen for the message; its activity result answers the request. */
    inner class ConsentBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val status = status(intent) ?: return
            unregister(this)
            consentReceiver = null
            @Suppress("DEPRECATION")
            val consentIntent = intent.extras?.get(SmsRetriever.EXTRA_CONSENT_INTENT) as Intent?
            val host = activity
            // The consent screen opens only when the status is success, the intent is present and
            // an activity is attached; otherwise the request fails.
            if (status.statusCode == CommonStatusCodes.SUCCESS && consentIntent != null && host != null) {
                host.startActivityForResult(consentIntent, USER_CONSENT_REQUEST)
            } else {
                answer(Result.failure(IllegalStateException("SMS User Consent ended: ${CommonStatusCodes.getStatusCodeString(status.statusCode)}")))
            }
        }
    }

    companion object {
        /**
         * The two request codes tell the results apart in onActivityResult.
         */
        const val HINT_REQUEST = 11100
        const val USER_CONSENT_REQUEST = 11101
        /**
         * The order fixes each method's action index, so reordering these names changes what every
         * channel does.
         */
        private val METHODS = listOf("getAppSignature", "getSmsWithRetrieverApi", "getSmsWithUserConsentApi",
            "removeSmsRetrieverApiListener", "removeUserConsentApiListener", "requestPhoneNumberHint")
    }
}
