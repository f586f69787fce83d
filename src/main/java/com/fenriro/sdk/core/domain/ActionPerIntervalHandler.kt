/*
 * Throttles clicks using elapsed-realtime timestamps: a click runs its callback only when more
 * than the provider's interval has passed since the last accepted click.
 */
package com.fenriro.sdk.core.domain

import android.os.SystemClock
import android.view.View
import com.fenriro.sdk.core.ui.ClickIntervalProvider

class ActionPerIntervalHandler : ActionHandler {
    private val actionClickInterval = ClickIntervalProvider.obtainInterval()

    override fun onActionPerIntervalClick(view: View, onClick: (view: View?) -> Unit) {
        if (isLastTimeClickGreaterInterval()) {
            // The timestamp is stored before the callback runs, so clicks made during the callback
            // are dropped.
            lastTimeClicked = SystemClock.elapsedRealtime()
            onClick(view)
        }
    }

    override fun isLastTimeClickGreaterInterval(): Boolean {
        return SystemClock.elapsedRealtime() - lastTimeClicked > actionClickInterval.milliseconds
    }

    override var lastTimeClicked: Long = 0
}
