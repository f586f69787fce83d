package com.solvidor.mltransformers;

import org.webrtc.CapturerObserver;

/**
 * Base of the frame capturers: the WebRTC observer that captured frames are handed to.
 */
public abstract class VideoCapturerBase {
  protected CapturerObserver observer;
}
