/*
 * Process-wide holder of the current ClickInterval; it stays NORMAL until set replaces it.
 */
package com.fenriro.sdk.core.ui

object ClickIntervalProvider {

    private var interval: ClickInterval = ClickInterval.NORMAL

    fun obtainInterval() : ClickInterval = interval

    fun set(interval: ClickInterval) {
        this.interval = interval
    }
}
