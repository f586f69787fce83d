/*
 * Turns a connected billing binder into a service interface and publishes it in
 * BillingState.service. Kind 0 ignores the callback entirely.
 */
package recorder

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

import billing.BillingHelper
import billing.BillingState

import com.facebook.t_2

import safety.CrashGuard

/**
 * Service connection whose behaviour is selected by [kind]; any kind other than 0
 * stores the billing service interface obtained from the connected binder.
 */
internal class BillingServiceConnection(val kind: Int) :

    ServiceConnection {
    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        // Kind 0 returns before touching BillingState.service, so any earlier value stays.
        if (kind == 0) return
        val context = t_2.a()
        var billingService: Any? = null
        // While CrashGuard reports BillingHelper as crashing, the call is skipped and null is
        // stored.
        if (!CrashGuard.isCrashing(BillingHelper::class.java)) {
            try {
                // Asks BillingHelper.invoke to call asInterface on the named Stub class with the
                // binder as its single argument.
                billingService = BillingHelper.invoke(
                    context,
                    "com.android.vending.billing.IInAppBillingService\$Stub",
                    "asInterface",
                    null,
                    arrayOf<Any?>(service),
                )
            } catch (e: Throwable) {
                CrashGuard.handleThrowable(e, BillingHelper::class.java)
            }
        }
        // Written even when the call was skipped or threw, so a failed connection clears any
        // earlier service to null.
        BillingState.service = billingService
    }

    /**
     * Disconnection leaves BillingState.service as it was.
     */
    override fun onServiceDisconnected(name: ComponentName) {}
}
