package com.fenriro.sdk.internal.encoding;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

/** The handler, on the recording listener's thread, that a muxer may be given to report to. */
public class RecordingListenerHandler extends Handler {
    public RecordingListenerHandler(@NonNull Looper looper) {
        super(looper);
    }
}
