package com.fenriro.sdk.export.data

/** Why an export was stopped: the user cancelled it, or something else (leaving the screen) did. */
enum class ExportStopReason {
    CANCEL,
    INTERRUPT
}
