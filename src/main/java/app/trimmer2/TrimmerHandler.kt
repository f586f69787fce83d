package app.trimmer2

import android.os.Handler
import android.os.Message

import com.obreza.video.edit.view.VideoTrimmer

import java.lang.ref.WeakReference

/**
 * Ticks the trimmer's progress while its video plays. The target is held weakly, so a pending
 * message does not keep it alive.
 */
class TrimmerHandler : Handler {
    val mWeakReference: WeakReference<*>

    /**
     * This binds to the Looper of the thread that constructs it.
     */
    constructor(view: VideoTrimmer) {
        mWeakReference = WeakReference<VideoTrimmer>(view)
    }

    override fun handleMessage(msg: Message) {
        val trimmer: VideoTrimmer? = mWeakReference.get() as VideoTrimmer?
        if (trimmer != null) {
            trimmer.notifyProgressListeners(true)
            if (trimmer.binding.videoLoader.isPlaying) {
                // The handler reposts every 10 ms while the video plays. It stops once
                // playback stops or the trimmer has been collected.
                sendEmptyMessageDelayed(0, 10L)
            }
        }
    }
}
