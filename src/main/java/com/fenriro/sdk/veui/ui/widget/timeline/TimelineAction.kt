package com.fenriro.sdk.veui.ui.widget.timeline

/**
 * The user action that started on the timeline.
 */
enum class TimelineAction {
    SCROLL,
    SCALE,
    DRAG
}
