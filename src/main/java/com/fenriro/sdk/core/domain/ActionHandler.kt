/*
 * Contract for running a view's click callback at most once per interval.
 */
package com.fenriro.sdk.core.domain

import android.view.View

interface ActionHandler {

    fun onActionPerIntervalClick(view: View, onClick: (view: View?) -> Unit)

    fun isLastTimeClickGreaterInterval(): Boolean

    var lastTimeClicked: Long
}
