/*
 * Combines a video preview, a seek bar, a two-thumb range bar and a frame timeline into one
 * trimming view, and cuts the selected range into a new file. Listener objects built in init take
 * this view and call back into it. Preparation sets duration and selects the whole clip, taps
 * toggle playback inside the range, and onPlaybackTick stops playback at endPosition. Positions
 * are treated as milliseconds, matching the metadata duration and the trim call. setVideoURI must
 * run before trimVideo, because mSrc is lateinit.
 */
package com.obreza.video.edit.view

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.obreza.video.edit.TrimmerActivity
import com.obreza.video.edit.databinding.ViewTrimmerBinding
import com.daasuu.mp4compose.composer.Mp4Composer
import gestures.TapGestureListener
import app.util.TaggedHolder
import listeners.VideoProgressListener
import listeners.VideoTrimmingListener
import player.PlayerPreparedListener
import player.PlayerCompletionListener
import player.PlayerErrorListener
import trimmer.ActivityAction
import app.trimmer.StringResources
import ui.GestureTouchListener
import ui.ProgressUpdater
import app.trimmer2.RangeSeekListener
import app.trimmer2.SeekProgressListener
import app.trimmer2.TrimmerHandler
import util.Utils
import java.io.File

class VideoTrimmer(context: Context, attrs: AttributeSet, defStyleAttr: Int) : FrameLayout(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    lateinit var binding: ViewTrimmerBinding

    private lateinit var mSrc: Uri

    var listener: VideoTrimmingListener? = null
    /**
     * Stays 0 until onVideoPrepared, and the progress methods do nothing while it is 0.
     */
    var duration = 0f
    var minTrimLength = 0f
    var startPosition = 0f
    var endPosition = 0f
    private var startThumbIndex = -1
    private var endThumbIndex = -1
    private var destinationPath: String? = null

    private var listeners = ArrayList<VideoProgressListener>()
    /**
     * Starts true so the first play seeks to startPosition; it is set again when playback
     * completes or reaches endPosition.
     */
    private var isAtEnd = true
    val messageHandler = TrimmerHandler(this)

    /**
     * The first read stores the default in destinationPath, so later reads return that same string
     * until it is set (setDestination).
     */
    var destination: String
        get() = destinationPath ?: (Environment.getExternalStorageDirectory().path + File.separator).also {
            destinationPath = it
        }
        set(value) {
            destinationPath = value
        }

    init {
        binding = ViewTrimmerBinding.inflate(LayoutInflater.from(context), this, true)

        // Seekbar時のリスナー設定
        listeners = ArrayList()
        // The only entry ever added, so notifyProgressListeners can rely on index 0 being this
        // ProgressUpdater.
        listeners.add(ProgressUpdater(this))

        val touchDetector = GestureDetector(getContext(), TapGestureListener(this, 1))

        // 再生エラー時の処理
        binding.videoLoader.setOnErrorListener(PlayerErrorListener(this, 1))

        binding.videoLoader.setOnTouchListener(GestureTouchListener(touchDetector, 0))

        // seekバーの設定
        // SeekProgressListener は `VideoTrimmer` クラスのインスタンスを引数にとって初期化してる
        binding.seekBar.setOnSeekBarChangeListener(SeekProgressListener(this))

        // Rangeバーの設定
        val rangeSeekListener = RangeSeekListener(this)
        val timeLineBar = binding.timeLineBar
        // The range bar may not have a list yet, so one is created before this view's listener is
        // added.
        if (timeLineBar.listeners == null) {
            timeLineBar.listeners = ArrayList()
        }
        timeLineBar.listeners?.add(rangeSeekListener)

        // VideoLoarderの準備完了時の処理
        binding.videoLoader.setOnPreparedListener(PlayerPreparedListener(this, 1))

        // VideoLoarderの再生完了時の処理
        binding.videoLoader.setOnCompletionListener(PlayerCompletionListener(this, 1))

        // ここでthumbとバーの始点を合わせてる
        val offset = binding.timeLineBar.thumbs[0].width
        val params = binding.timeLineView.layoutParams as FrameLayout.LayoutParams
        params.setMargins(offset, 0, offset, 0)
        binding.timeLineView.layoutParams = params
    }

    // シークバーを指定位置に合わせる
    private fun setProgressBarPosition(position: Float) {
        // Maps a position onto a scale where 1000 is the full duration: with duration 10000,
        // position 2500 gives progress 250.
        if (duration > 0.0f) {
            binding.seekBar.progress = ((1000L * position / duration).toInt())
        }
    }

    // リスナー通知
    fun notifyProgressListeners(fromUser: Boolean) {
        // A zero duration means nothing is prepared yet, and the percent below would divide by it.
        if (duration == 0.0f) {
            return
        } else if (fromUser) {
            val video = binding.videoLoader
            val videoPosition: Int = video.getCurrentPosition()
            // Example: at 2500 ms of a 10000 ms video, percent is 25.0.
            val percent: Float = videoPosition * 100 / duration
            val it: Iterator<*> = listeners.iterator()
            while (it.hasNext()) {
                (it.next() as VideoProgressListener).updateProgress(videoPosition, percent)
            }
        } else {
            // Updates that are not from the user reach only the first listener, the
            // ProgressUpdater added in init.
            val video = binding.videoLoader
            val videoPosition: Int = video.getCurrentPosition()
            val percent: Float = videoPosition * 100 / duration

            listeners[0].updateProgress(videoPosition, percent)
        }
    }

    // 動画トリム処理
    fun trimVideo() {
        // トリミング処理
        val trimmingListener = listener
        // The listener is cast to TrimmerActivity, so any other VideoTrimmingListener type set
        // here makes this throw.
        if (trimmingListener != null) {
            val activity = trimmingListener as TrimmerActivity
            activity.runOnUiThread(ActivityAction(activity, 4))
        }

        binding.iconVideoPlay.visibility = VISIBLE
        binding.videoLoader.pause()

        // Reads the source length in ms from its metadata; the !! throws if the container reports
        // none.
        val metaRetriever = MediaMetadataRetriever()
        metaRetriever.setDataSource(context, mSrc)
        val videoDurationStr =
            metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!
        metaRetriever.release()
        val videoDuration: Long = videoDurationStr.toLong()

        // Below one second, the range is widened by the shortfall. With minTrimLength 400, 600 ms
        // are added to the end if more than 600 ms of video follow it; otherwise 600 ms are taken
        // off the start if the start is past 600.
        if (minTrimLength < 1000f) {
            if (videoDuration - endPosition > 1000 - minTrimLength) {
                endPosition += (1000 - minTrimLength)
            } else if (startPosition > 1000 - minTrimLength) {
                startPosition -= (1000 - minTrimLength)
            }
        }

        // The destination folder is created, but the output below goes to the app's files
        // directory under a fixed name, so each trim reuses the same path.
        File(destination).mkdirs()
        val trimVideoFile = File(context.filesDir, "Acme_Trim").apply { mkdirs() }
            .let { file -> File(file, "trimmed_video_file") }

        val startMs: Long
        val endMs: Long
        // Float positions are cut down to whole milliseconds for the trim call.
        startMs = startPosition.toLong()
        endMs = endPosition.toLong()

        val finalListener = listener

        // start returns at once while Mp4Composer works in the background; its events go to the
        // TaggedHolder, which is given the trimming listener and the output Uri.
        Mp4Composer(mSrc, trimVideoFile.absolutePath, this.context)
            .trim(startMs, endMs)
            .listener(TaggedHolder(20, finalListener, false, Uri.fromFile(trimVideoFile)))
            // 実行中のタスクがなければ単一スレッドで開始
            .start()

        // The same activity action runs again after the job is started, with the same
        // TrimmerActivity requirement as above.
        if (finalListener != null) {
            val activity = finalListener as TrimmerActivity
            activity.runOnUiThread(ActivityAction(activity, 4))
        }
    }

    // The video goes to both the preview and the timeline.
    fun setVideoURI(videoURI: Uri) {
        mSrc = videoURI
        binding.videoLoader.setVideoURI(mSrc)
        binding.videoLoader.requestFocus()
        binding.timeLineView.setVideo(mSrc)
    }

    // The whole video is selected once it is ready; the thumbs start at 0 and 100.
    fun onVideoPrepared() {
        duration = binding.videoLoader.duration.toFloat()
        startPosition = 0f
        endPosition = duration
        // Because minTrimLength is set to the whole span here, the widening step in trimVideo then
        // acts only on clips shorter than one second.
        minTrimLength = endPosition - startPosition
        binding.videoLoader.seekTo(startPosition.toInt())
        updateTimeText()
    }

    // A tap pauses a playing video, or plays the selected range, from its start after the end.
    fun onClickVideoPlayPause() {
        if (binding.videoLoader.isPlaying) {
            binding.iconVideoPlay.visibility = VISIBLE
            // Pausing cancels any pending message 2, which play sends again below.
            messageHandler.removeMessages(2)
            binding.videoLoader.pause()
        } else {
            binding.iconVideoPlay.visibility = GONE
            if (isAtEnd) {
                isAtEnd = false
                binding.videoLoader.seekTo(startPosition.toInt())
            }
            messageHandler.sendEmptyMessage(2)
            binding.videoLoader.start()
        }
    }

    /**
     * Rewinds to startPosition and sets isAtEnd, so the next tap plays from the range start.
     */
    fun onVideoCompleted() {
        binding.videoLoader.seekTo(startPosition.toInt())
        binding.iconVideoPlay.visibility = VISIBLE
        isAtEnd = true
    }

    fun updateTimeText() {
        // Shows the range as start and end, each followed by the localized short-seconds unit and
        // joined by a dash.
        val seconds = context.getString(StringResources.short_seconds)
        val sb = Utils.formatSeconds(startPosition)
        val sb2 = Utils.formatSeconds(endPosition)
        val format =
            String.format("%s %s - %s %s", sb, seconds, sb2, seconds)
        binding.textTimeSelection.text = format
    }

    companion object {

        const val DEFAULT_INDEX = 0

        @JvmStatic
        fun syncProgress(videoTrimmer: VideoTrimmer, progress: Int, fromUser: Boolean) {
            // Converts progress back to ms: progress 250 of a 10000 ms video gives 2500. A user
            // drag outside the range snaps the bar back to the nearer bound; the video position
            // itself is not changed here.
            val position = (videoTrimmer.duration * progress.toLong()) / 1000L
            if (fromUser) {
                if (position < videoTrimmer.startPosition) {
                    videoTrimmer.setProgressBarPosition(videoTrimmer.startPosition)
                } else if (position > videoTrimmer.endPosition) {
                    videoTrimmer.setProgressBarPosition(videoTrimmer.endPosition)
                }
            }
        }

        @JvmStatic
        fun onPlaybackTick(videoTrimmer: VideoTrimmer, position: Float) {
            // While startPosition is at most endPosition, this reduces to position <=
            // startPosition, so the bar is hidden at or before the range start and shown after it.
            if (position <= videoTrimmer.startPosition && position <= videoTrimmer.endPosition) {
                videoTrimmer.binding.seekBar.visibility = GONE
            } else {
                videoTrimmer.binding.seekBar.visibility = VISIBLE
            }
            // Reaching endPosition stops playback and sets isAtEnd, so the next tap restarts from
            // startPosition instead of resuming past the end.
            if (position >= videoTrimmer.endPosition) {
                videoTrimmer.messageHandler.removeMessages(2)
                videoTrimmer.binding.videoLoader.pause()
                videoTrimmer.binding.iconVideoPlay.visibility = VISIBLE
                videoTrimmer.isAtEnd = true
            } else {
                videoTrimmer.setProgressBarPosition(position)
            }
        }
    }
}
