package com.fenriro.sdk.video;

import java.io.File;

/** Records the player's frames to a video file. */
public interface IVideoRecorder {
    RecordingState getRecordingState();

    void startRecording(File outputFile);

    void pauseRecording();

    void resumeRecording();

    void stopRecording();

    void stopRecordingAndWaitForFinish();
}
