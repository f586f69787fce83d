/*
 * Plays a chosen track over a looping time range through AudioPlayer, and publishes the playback
 * position and the waveform block values as LiveData. The position listener is registered once in
 * init. startPlayback stores the track and the range so that resumePlayback can prepare the track
 * again and replay the same loop. stopPlayback pauses and resets the player, and onCleared
 * releases it.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary.widget

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryTrack
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.SoundRawData
import kotlinx.coroutines.launch

internal class TrackCutViewModel(
    private val audioPlayer: AudioPlayer,
    val durationFormatter: DurationFormatter
) : ViewModel() {

    companion object {
        private const val TAG = "TrackCutViewModel"
    }

    private val _trackCurrentPosition = MutableLiveData<Long>(0)

    val trackCurrentPosition: LiveData<Long>
        get() = _trackCurrentPosition

    private val _waveBlocks = MutableLiveData<List<Float>?>()

    val waveBlocks: LiveData<List<Float>?>
        get() = _waveBlocks

    var startPlaybackTimestamp = 0L
        private set

    var endPlaybackTimestamp = 0L
        private set

    private var selectedTrack: MusicLibraryTrack? = null

    init {
        audioPlayer.setPositionUpdateListener {
            _trackCurrentPosition.value = it
        }
    }

    /**
     * Null raw data posts null. Otherwise the resampled list is trimmed to its first blocksNumber
     * values.
     */
    fun getSoundWave(soundRawData: SoundRawData?, blocksNumber: Int, duration: Long) {
        viewModelScope.launch {
            val list = soundRawData?.getResampleData(
                blocksNumber.toFloat(),
                duration,
                duration,
                0L
            )
            _waveBlocks.postValue(list?.subList(0, blocksNumber))
        }
    }

    override fun onCleared() {
        super.onCleared()
        audioPlayer.release()
    }

    /**
     * Does nothing until startPlayback has stored a track. After that it replays the last stored
     * range.
     */
    fun resumePlayback() {
        selectedTrack?.let {
            audioPlayer.prepareTrack(it.uri)
            audioPlayer.playRangeInLoop(startPlaybackTimestamp, endPlaybackTimestamp)
        }
    }

    fun startPlayback(
        selectedTrack: MusicLibraryTrack,
        startTimestamp: Long = 0,
        durationMs: Long
    ) {
        this.selectedTrack = selectedTrack
        audioPlayer.prepareTrack(selectedTrack.uri)

        this.startPlaybackTimestamp = startTimestamp

        // The end is the start plus the length, so a start of 2000 and a duration of 15000 loop
        // from 2000 to 17000.
        this.endPlaybackTimestamp = durationMs + startTimestamp
        audioPlayer.playRangeInLoop(this.startPlaybackTimestamp, this.endPlaybackTimestamp)
    }

    /**
     * The selected track and range are kept, so resumePlayback can start again afterwards.
     */
    fun stopPlayback() {
        audioPlayer.pause()
        audioPlayer.reset()
    }
}
