/*
 * Stores a view's DragMode in its tag under a dedicated id, so the getter returns null when no
 * mode was set or the tag holds another type.
 */
@file:JvmName("TimelineEffectsContainerViewKt")

package com.fenriro.sdk.veui.ui.widget.timeline

import android.view.View

import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineEffectsContainerView.DragMode

internal var View.effectDragMode: DragMode?
    get() = getTag(R.id.tag_timeline_drag_mode) as? DragMode
    set(value) {
        setTag(R.id.tag_timeline_drag_mode, value)
    }
