package com.fenriro.sdk.entity;

import androidx.annotation.NonNull;

/**
 * <b>DebugVideoCallbackInfo</b> is a class that represents debug information associated with video processing or playback.
 * This class provides information about the current video state and any related messages.
 * This class stores information about the state of the video and a message describing the video's status.
 * It offers convenient methods for retrieving state information and checking if the video has finished processing.
 */
public class DebugVideoCallbackInfo {
    /**
     * State is never validated, and any int is accepted.
     */
    private final int state;
    /**
     * Message may be null.
     */
    private final String message;

    /**
     * Constructs a new <b>DebugVideoCallbackInfo</b> instance.
     *
     * @param state   The state of the video.
     * @param message A message describing the video's status.
     */
    public DebugVideoCallbackInfo(int state, String message) {
        this.state = state;
        this.message = message;
    }

    /**
     * Retrieves the debug message associated with the video state.
     *
     * @return A string containing the debug message.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Retrieves the debug state of the video.
     *
     * @return An integer representing the debug state of the video.
     */
    public int getState() {
        return state;
    }

    /**
     * Checks whether the video has finished processing.
     *
     * @return {@code true} if the video processing is complete, {@code false} otherwise.
     */
    public boolean isRecordFinished() {
        // Only states 1 and 3 count as finished. Every other value, including 0 and negatives,
        // returns false.
        return state == 1 || state == 3;
    }

    /**
     * Generates a string representation of the DebugVideoCallbackInfo object.
     *
     * @return A string representation of the object, including state and message information.
     */
    @NonNull
    @Override
    public String toString() {
        // A null message prints as "null" here rather than throwing.
        return "DebugVideoCallbackInfo{" +
            "state=" + state +
            ", message='" + message + '\'' +
            '}';
    }
}
