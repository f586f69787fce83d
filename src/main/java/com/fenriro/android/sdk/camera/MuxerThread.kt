package com.fenriro.android.sdk.camera

import android.os.Handler
import android.os.Looper
import com.fenriro.sdk.core.threads.BaseWorkThread

/** The thread that runs a recorder's encoders and writes their output into the file. */
class MuxerThread : BaseWorkThread<EncodeHandler>("MuxerThread") {
    override fun constructHandler(): EncodeHandler = EncodeHandler()
}

/** Made on the muxer thread itself, after its looper is prepared. */
class EncodeHandler : Handler(Looper.myLooper()!!) {

    /** The recorder runs on this thread until it has written its last sample. */
    fun startRecorder(recorder: VideoRecorder) {
        post { recorder.start() }
    }

    fun sendShutdown() {
        post { looper.quit() }
    }
}
