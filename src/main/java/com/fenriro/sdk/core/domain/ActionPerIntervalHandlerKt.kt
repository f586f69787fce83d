/*
 * Sets a click listener that routes each click through the throttling handler; with a null
 * handler, clicks do nothing.
 */
@file:JvmName("ActionPerIntervalHandlerKt")

package com.fenriro.sdk.core.domain

import android.view.View

fun View.handleOneActionPerInterval(
    handler: ActionHandler?,
    onClick: (view: View?) -> Unit,
) {
    setOnClickListener {
        handler?.onActionPerIntervalClick(it, onClick)
    }
}
