package app.trimmer2

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.obreza.video.edit.view.VideoTrimmer

import java.lang.ref.WeakReference

import pl.droidsonroids.gif.d_2

/**
 * num1, set by the constructor, picks one of two modes. The target is held weakly, so a pending
 * message does not keep it alive.
 */
class TrimmerHandler : Handler {
    val mWeakReference: WeakReference<*>
    val num1: Int

    /**
     * This binds to the Looper of the thread that constructs it.
     */
    constructor(view: VideoTrimmer) {
        mWeakReference = WeakReference<VideoTrimmer>(view)
        num1 = 0
    }

    /**
     * This mode is always bound to the main Looper.
     */
    constructor(listener: d_2) : super(Looper.getMainLooper()) {
        mWeakReference = WeakReference<d_2>(listener)
        num1 = 1
    }

    override fun handleMessage(msg: Message) {
        val weakReference = mWeakReference
        when (num1) {
            0 -> run {
                val mPlayView: VideoTrimmer? = weakReference.get() as VideoTrimmer?
                if (mPlayView != null) {
                    mPlayView.notifyProgressListeners(true)
                    if (mPlayView.binding.videoLoader.isPlaying) {
                        // The handler reposts every 10 ms while the video plays. It stops once
                        // playback stops or the trimmer has been collected.
                        sendEmptyMessageDelayed(0, 10L)
                    }
                }
            }

            else -> run {
                val animatedDrawable: d_2? = weakReference.get() as d_2?
                if (animatedDrawable != null) {
                    // A what of -1 only redraws the drawable.
                    if (msg.what == -1) {
                        animatedDrawable.invalidateSelf()
                    } else {
                        val listeners = animatedDrawable.i
                        val i = listeners.iterator()
                        // a registered listener ends in a ClassCastException
                        if (i.hasNext()) {
                            i.next()
                            throw ClassCastException()
                        }
                    }
                }
            }
        }
    }
}
