package com.fenriro.sdk.veui.ui.widget.timeline

/**
 * How the timeline shows effects: one applied-effect line (SINGLE) or rows of editable effects
 * (MULTI).
 */
enum class TimelineMode {
    SINGLE,
    MULTI
}
