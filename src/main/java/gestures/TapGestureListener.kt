package gestures

import android.view.GestureDetector
import android.view.MotionEvent

import com.obreza.video.edit.view.VideoTrimmer

/** Taps on the trimmer's preview (kind 1): a confirmed single tap plays or pauses it. */
class TapGestureListener(val trimmer: VideoTrimmer, val kind: Int) : GestureDetector.SimpleOnGestureListener() {
    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        trimmer.onClickVideoPlayPause()
        return true
    }
}
