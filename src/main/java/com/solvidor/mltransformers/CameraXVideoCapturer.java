package com.solvidor.mltransformers;

import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

public class CameraXVideoCapturer extends VideoCapturerBase implements VideoSink {

  // Forwards each received frame to the observer, if one is set
  @Override
  public void onFrame(VideoFrame frame) {
    // Frames received before an observer is set are dropped, not queued.
    if (observer == null) {
      return;
    }

    observer.onFrameCaptured(frame);
  }
}
