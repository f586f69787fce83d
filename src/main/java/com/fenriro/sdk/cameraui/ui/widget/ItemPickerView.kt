/*
 * Lays out caller-supplied views in a single horizontal row and lets a touch pick one of them. On
 * touch down, findViewByEvent finds the child under the finger. setSelectedByTag then marks as
 * selected every child whose tag equals that child's tag and clears the rest, and changeCallback
 * is told which view was hit.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout

import androidx.core.view.children

class ItemPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    var changeCallback: ActionCallback? = null

    /**
     * Hit rects are in this layout's coordinates, the same space as the event's x and y, so the
     * first child containing the point wins; a touch in a gap or padding yields null and changes
     * nothing.
     */
    private fun findViewByEvent(motionEvent: MotionEvent): View? {
        return children.firstOrNull { Rect().apply { it.getHitRect(this) }.contains(motionEvent.x.toInt(), motionEvent.y.toInt()) }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initViews() {
        orientation = HORIZONTAL
        // Selects the child under the finger on touch down and consumes every touch event
        setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                findViewByEvent(event)?.let {
                    setSelectedByTag(it.tag)
                    changeCallback?.onSelectionChanged(it)
                }
            }
            true
        }
    }

    fun setItems(items: List<View>) {
        items.forEach {
            // Views are appended after any existing children; nothing already present is removed.
            addView(it)
        }
    }

    fun setSelectedByTag(value: Any) {
        // Tags are compared with equals, so children sharing an equal tag all become selected
        // together.
        children.forEach { view ->
            view.isSelected = view.tag == value
        }
    }

    interface ActionCallback {
        fun onSelectionChanged(view: View)
    }

    init {
        initViews()
    }
}
