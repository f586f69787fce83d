package player

import android.media.MediaPlayer

import com.obreza.video.edit.view.VideoTrimmer

/** The trimmer's preview can't play the video (kind 1): its screen is told and handles it. */
class PlayerErrorListener(val trimmer: VideoTrimmer, val kind: Int) : MediaPlayer.OnErrorListener {
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        trimmer.listener?.onErrorWhileViewingVideo(what, extra)
        return true
    }
}
