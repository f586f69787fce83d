package com.fenriro.sdk.video;

/** The state of a recording: not started or stopped, recording, or paused. */
public enum RecordingState {
    STOPPED,
    IN_PROGRESS,
    PAUSED
}
