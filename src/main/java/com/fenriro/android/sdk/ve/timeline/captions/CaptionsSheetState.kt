package com.fenriro.android.sdk.ve.timeline.captions

/**
 * What the captions sheet shows.
 */
sealed class CaptionsSheetState {
    object Hidden : CaptionsSheetState()
    object LanguageSelection : CaptionsSheetState()

    /** Speech is being recognised; [progress] in percent. */
    data class Processing(val progress: Int) : CaptionsSheetState()
    object CaptionsPreview : CaptionsSheetState()
    object StyleEditing : CaptionsSheetState()
    object NoInternet : CaptionsSheetState()
    object NoSpeech : CaptionsSheetState()
}

/**
 * How captions look: alignment, typeface (index in the typeface list), background fill and text
 * colour (a colour resource).
 */
data class CaptionsStyle(
    val alignment: com.fenriro.sdk.veui.ui.TextOnVideoAlignment,
    val typefaceIndex: Int,
    val fillBackground: Boolean,
    val color: Int
)

/** The caption row to scroll the preview to, smoothly or at once. */
data class PlayableSegment(val position: Int, val smooth: Boolean)

/** Back to the first caption. */
fun emptyPlayableSegment() = PlayableSegment(0, false)

/** The captions sheet is to close; [closeWithNavigation] also leaves the captions editor. */
data class CaptionsEvent(val closeWithNavigation: Boolean)
