package com.fenriro.sdk.veui.data.captions

/**
 * Whether captions can be made for the editor's videos: yes, not at all, or not from speech (a
 * second source is mixed in).
 */
enum class CaptionProcessingValidationType {
    AVAILABLE,
    NOT_AVAILABLE,
    NO_SPEECH
}
