/*
 * AnalyticsSender that ignores every key and value passed to send.
 */
package com.fenriro.sdk.ve.flow.analytics

import com.fenriro.sdk.core.license.AnalyticsSender

internal class EmptyAnalyticsSender : AnalyticsSender {
    override fun send(key: String, value: String) {
        //empty
    }
}
