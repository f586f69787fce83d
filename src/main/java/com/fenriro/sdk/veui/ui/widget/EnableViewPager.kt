/*
 * ViewPager that, while isEnabled is false, swallows every touch by reporting it handled without
 * dispatching it, so neither paging nor page children react.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

internal class EnableViewPager @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null
) : ViewPager(context, attr) {

    // While disabled, touch events are consumed without being dispatched
    override fun dispatchTouchEvent(ev: MotionEvent?) = if (isEnabled) super.dispatchTouchEvent(ev) else true
}
