package player

import android.media.MediaPlayer

import com.obreza.video.edit.view.VideoTrimmer

/** The trimmer's preview is ready (kind 1): the trimmer selects the whole video. */
class PlayerPreparedListener(val trimmer: VideoTrimmer, val kind: Int) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer?) {
        trimmer.onVideoPrepared()
    }
}
