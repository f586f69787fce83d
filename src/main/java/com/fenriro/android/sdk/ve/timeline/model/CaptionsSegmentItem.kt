package com.fenriro.android.sdk.ve.timeline.model

import com.fenriro.sdk.veui.captions.CaptionsData

/**
 * A caption in the captions editing list; [loading] while it plays.
 */
data class CaptionsSegmentItem(val item: CaptionsData, val loading: Boolean = false) {
    val id get() = item.uuid
}

/**
 * A language in the captions language list.
 */
data class CaptionsLanguage(
    val caption: com.fenriro.sdk.veui.captions.CaptionsLanguage,
    val selected: Boolean
)
