package player

import android.media.MediaPlayer

import com.obreza.video.edit.view.VideoTrimmer

/** The trimmer's preview played to its end (kind 1). */
class PlayerCompletionListener(val trimmer: VideoTrimmer, val kind: Int) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer?) {
        trimmer.onVideoCompleted()
    }
}
