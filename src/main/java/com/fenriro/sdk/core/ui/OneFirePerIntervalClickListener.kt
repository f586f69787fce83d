/*
 * Click listener that drops any click arriving less than interval milliseconds after the last
 * accepted one; with interval 500, of clicks at 1000 and 1300 ms only the first passes.
 */
package com.fenriro.sdk.core.ui

import android.os.SystemClock
import android.view.View

class OneFirePerIntervalClickListener(
    private var interval: Int,
    private val onSafeCLick: (View) -> Unit
) : View.OnClickListener {

    private var lastTimeClicked: Long = 0

    override fun onClick(v: View) {
        if (SystemClock.elapsedRealtime() - lastTimeClicked < interval) {
            return
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        onSafeCLick(v)
    }
}
