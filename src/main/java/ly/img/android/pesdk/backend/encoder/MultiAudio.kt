package ly.img.android.pesdk.backend.encoder

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt
import ly.img.android.pesdk.kotlin_extension.butMax
import ly.img.android.pesdk.utils.SingletonReference
import ly.img.android.pesdk.utils.TerminableLoop
import ly.img.android.pesdk.utils.TerminableThread
import ly.img.android.pesdk.utils.clamp
import ly.img.android.pesdk.utils.convert

/**
 * A helper class to mix voices together.
 * A shared [instance] is used, as the mixing of voices should work inside a
 * single application instance.
 * To make it prepared for multiple different codecs each with its own sample rate it will mix all
 * voices to a fixed output sample rate.
 * Tracks with a different sample rate are resampled to that fixed output sample rate.
 *
 * To make it work just acquire a Track object with [createTrack].
 * Then you can write buffered audio to the track object.
 */
class MultiAudio(/** The output sample rate of the audio samples */
    private val outputSampleRate: Int = 48000) {

  /**
   * get() accepts only 1, 2 and 3 and throws RuntimeException for any other value.
   */
  enum class State(val value: Int) {
    PAUSED(2),
    PLAYING(3),
    STOPPED(1);

    companion object {
      fun get(value: Int): State {
        return when (value) {
          STOPPED.value -> STOPPED
          PAUSED.value -> PAUSED
          PLAYING.value -> PLAYING
          else -> throw RuntimeException()
        }
      }
    }
  }

  /**
   * This is a single [Track] that can mix audio on one channel.
   * It buffers up to 5 sample blocks.
   * The track will automatically remove all played samples so if there is no buffer it will be
   * silent.
   */
  inner class Track(/** The input sampleRate of the audio samples */
      var sampleRate: Int) {
    /** Start from the beginning in new buffer block */
    private fun startNewIndex() {
      // The next read continues after the index of the last sample taken, so offsets passed to take
      // are relative to the sample following it.
      currentBufferOffset = lastBufferIndex + 1
    }

    private val bufferSize: Int = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT)
    /**
     * Multiplying before dividing keeps integer precision: bufferSize 3840 at 48000 gives 1e9 *
     * 3840 / 48000 = 80,000,000 ns.
     */
    private val bufferTime: Long = 1L.convert(TimeUnit.SECONDS, TimeUnit.NANOSECONDS) * bufferSize / sampleRate

    val state: Int
      get() = this@MultiAudio.audioTrack.state

    private val combineBuffer: LinkedBlockingQueue<SampleInfo> = LinkedBlockingQueue(5)
    /**
     * Both slots start with a one-sample silent block; presentationTimeUs -1 marks a block with no
     * timing.
     */
    private var dummyBuffer = SampleInfo(shortArrayOf(0), -1)
    private val currentBuffers = arrayOf(dummyBuffer, dummyBuffer)
    private var currentBufferOffset = 0
    private var currentBuffersIndex = 0

    private var lastBufferIndex = 0
    private var lastTakenPresentationTimeInNano = -1L
    private var lastTakenTakeTime = 0L

    val playbackPositionInNano: Long
      get() {
        // A negative take time means there is no running clock, so the last presentation time is
        // returned without adding elapsed time.
        return if (lastTakenTakeTime >= 0) {
          val time = System.nanoTime() - lastTakenTakeTime
          time + lastTakenPresentationTimeInNano
        } else {
          lastTakenPresentationTimeInNano
        }
      }

    val presentationTimeInNanoseconds: Double
      get() = playbackHeadPosition * 1E09 / outputSampleRate

    val remainingCapacity: Int
      get() = combineBuffer.remainingCapacity()

    /** Mute the local track. */
    var muted: Boolean = false

    /**
     * Returns the sample at offset [i], switching to the next buffered block when needed.
     */
    private fun take(i: Int): Short {
      var newIndex = currentBufferOffset + i

      // Negative offsets read backwards from the end of the other slot, which holds the previous
      // block.
      if (newIndex < 0) {
        val buffer = currentBuffers[(currentBuffersIndex + 1) % 2]
        return buffer[buffer.size + newIndex]
      } else {
        var buffer = currentBuffers[currentBuffersIndex]
        // Moves forward at most one block per call. If no block arrives within 1 ns, the silent
        // dummy is used. Example: offset 3830, block size 3840, i = 20 gives offset -10 and index
        // 10 in the new block.
        if (newIndex >= buffer.size) {
          currentBufferOffset -= buffer.size
          currentBuffersIndex = (currentBuffersIndex + 1) % 2
          currentBuffers[currentBuffersIndex] = combineBuffer.poll(1, TimeUnit.NANOSECONDS) ?: dummyBuffer
          buffer = currentBuffers[currentBuffersIndex]
          newIndex = i + currentBufferOffset
          // A block with a real timestamp restarts the playback clock; the dummy block stops it.
          if (buffer.presentationTimeUs >= 0) {
            lastTakenPresentationTimeInNano = buffer.presentationTimeUs * 1000
            lastTakenTakeTime = System.nanoTime()
          } else {
            lastTakenTakeTime = -1
          }
        }
        lastBufferIndex = newIndex
        return buffer[newIndex]
      }
    }

    /**
     * Clear the buffer block of the Track.
     */
    fun flush() = combineBuffer.clear()

    /**
     * Read the local track stereo samples, resampled to the given playback rate,
     * and overwrite the given samples with them.
     */
    internal fun get16BitSamples(bytes: ShortArray, playbackRate: Int): Boolean {
      startNewIndex()
      // Example: a 44100 track played at 48000 gives scale 0.91875. Output 100 reads position
      // 91.875, so the result is take(91) * 0.125 + take(92) * 0.875.
      val scale = sampleRate.toFloat() / playbackRate
      for (i in bytes.indices) {
        val sample: Short
        if (scale == 1f) {
          sample = take(i)
        } else {
          val pos = i * scale
          val decimal = pos - floor(pos.toDouble()).toFloat()
          val floor = pos.toInt()
          val ceil = ceil(pos.toDouble()).toInt()

          sample = ((take(floor) * (1 - decimal) + take(ceil) * decimal).toInt()).toShort()
        }

        bytes[i] = sample
        // Muted tracks still consume samples, so they keep their position while silent.
        if (muted) {
          bytes[i] = 0
        }
      }
      return true
    }

    /**
     * Returns the current play state of this instance.
     */
    val playState: Int
      get() {
        // "Playing" means the track is registered with the mixer, whatever the AudioTrack state
        // is.
        trackLock.read {
          return if (tracks.contains(this)) {
            AudioTrack.PLAYSTATE_PLAYING
          } else {
            AudioTrack.PLAYSTATE_STOPPED
          }
        }
      }

    /**
     * Start the track and mix it with other playing tracks.
     * @see stop
     */
    fun play() {
      // The clock is reset only when the track was newly added.
      if (playTrack(this)) {
        lastTakenTakeTime = -1
      }
    }

    /**
     * Remove the track from mixer instance and don't mix it anymore.
     * @see play
     */
    fun stop() = stopTrack(this)

    fun release() {
      // do nothing
    }

    /**
     * Reset the time of the last taken buffer.
     */
    fun reloadStaticData() {
      lastTakenTakeTime = -1
    }

    /**
     * If true we take the current time from the externalTickTime and only write the data
     * if it is not older than the externalTickTime minus the buffer time in nanoseconds.
     */
    var enableExternalTickTime = false
    var externalTickTime = 0L

    /**
     * Write stereo 16bit sample as ShortArray into the Track buffer
     * @return number of samples written
     */
    @Throws(InterruptedException::class)
    fun write(audioData: ShortArray, presentationTimeInMicroseconds: Long): Int {
      val max = presentationTimeInMicroseconds * 1000
      val min = externalTickTime - bufferTime
      // Example: tick 1,000,000,000 ns and bufferTime 80,000,000 ns drop blocks stamped before 920
      // ms. The full size is returned even when the block is dropped.
      if (enableExternalTickTime && max < min) {
        // Too old for the external tick time: drop the samples

      } else {
        // Blocks the caller while 5 blocks are already queued.
        combineBuffer.put(SampleInfo(
            audioData,
            presentationTimeInMicroseconds
        ))
      }
      return audioData.size
    }

    /**
     * Set the current sample rate of the Track to adapt the playback.
     */
    var playbackRate: Int
      get() {
        return sampleRate
      }
      set(value) {
        // Only the resampling scale follows this value; bufferSize and bufferTime stay as computed
        // at construction.
        this.sampleRate = value
      }
  }




  private fun internalCreateTrack(inputSampleRate: Int): Track {
    return Track(inputSampleRate)
  }

  /**
   * This size is in bytes; the mix arrays use half of it because each 16-bit sample takes two
   * bytes.
   */
  private val bufferSize: Int = AudioTrack.getMinBufferSize(outputSampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT)
  private val audioTrack: AudioTrack = AudioTrack(AudioManager.STREAM_MUSIC,
      outputSampleRate,
      AudioFormat.CHANNEL_OUT_STEREO,
      AudioFormat.ENCODING_PCM_16BIT,
      bufferSize,
      AudioTrack.MODE_STREAM)


  /**
   * A fair lock, so track changes are not starved by the mixer's repeated reads.
   */
  private val trackLock = ReentrantReadWriteLock(true)
  private val tracks = HashSet<Track>()
  /**
   * The loop ends when the thread is terminated or the last track is removed.
   */
  private val mixerRunnable: TerminableLoop.() -> Unit = {
    while (isAlive && tracks.size > 0) {
      if (audioTrack.playState == AudioTrack.PLAYSTATE_PLAYING) {
        val combined = ShortArray(bufferSize / 2)
        val mix = ShortArray(bufferSize / 2)
        // The read lock is held while all tracks are pulled, so play and stop wait until the
        // current mix is done.
        trackLock.read {
          for (track in tracks) {
            if (track.get16BitSamples(mix, outputSampleRate)) {
              mixSample(combined, mix)
            }
          }
        }
        // In stream mode this write blocks until the AudioTrack has room, which paces the loop.
        audioTrack.write(combined, 0, bufferSize / 2)
      }
    }
  }

  /**
   * The AudioTrack is started before the thread, so the loop's play-state check passes on its
   * first pass.
   */
  private val mixerThread = SingletonReference {
    // if there is no mixerThread => create and start one
    TerminableThread("audio mixer", mixerRunnable)
        .also { audioTrack.play() }
        .also { it.start() }
  }

  private fun playTrack(track: Track): Boolean {
    trackLock.write {
      return tracks.add(track).also {
        // The mixer is created only when a new track is added while audio is not playing.
        if (it && audioTrack.playState != AudioTrack.PLAYSTATE_PLAYING) {
          mixerThread.acquireAndGenerate()
        }
      }
    }
  }

  private fun stopTrack(track: Track) {
    val stopMixer = trackLock.write {
      tracks.remove(track)
      tracks.size <= 0 && audioTrack.playState == AudioTrack.PLAYSTATE_PLAYING
    }
    if (stopMixer) {
      // The thread is terminated synchronously before the AudioTrack is stopped and flushed,
      // so no write overlaps the stop.
      mixerThread.destroy {
        it.terminateSync()
        audioTrack.stop()
        audioTrack.flush()
        audioTrack.reloadStaticData()
      }
      // A track played after the lock was released saw the mixer still playing; start it again.
      trackLock.write {
        if (tracks.size > 0 && audioTrack.playState != AudioTrack.PLAYSTATE_PLAYING) {
          mixerThread.acquireAndGenerate()
        }
      }
    }
  }

  /**
   * Get the playback head position of the [AudioTrack] playing the mixed results,
   * or 0 if it is not playing.
   */
  val playbackHeadPosition: Int
    get() {
      val isPlaying = audioTrack.playState == (AudioTrack.PLAYSTATE_PLAYING)
      return if (isPlaying) {
        audioTrack.playbackHeadPosition
      } else {
        0
      }
    }

  /**
   * Get the current state of the [AudioTrack] playing the mixed results
   */
  val playState: State
    get() = State.get(audioTrack.playState)


  /**
   * A container class for raw audio samples with corresponding presentation time.
   */
  data class SampleInfo internal constructor(val samples: ShortArray, val presentationTimeUs: Long) {

    val size: Int
      get() = samples.size

    operator fun get(index: Int): Short {
      return samples[index]
    }

    override fun toString(): String {
      return "SampleInfo(samples=${samples.contentToString()}, presentationTimeUs=$presentationTimeUs)"
    }

    override fun hashCode(): Int {
      var result = samples.contentHashCode()
      result = 31 * result + presentationTimeUs.hashCode()
      return result
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is SampleInfo) return false

      // Equality requires the same array instance. Equal objects therefore share content and hash
      // alike.
      if (samples !== other.samples) return false
      if (presentationTimeUs != other.presentationTimeUs) return false

      return true
    }
  }
  companion object {
    val instance: MultiAudio = MultiAudio()
    @JvmStatic
    fun createTrack(sampleRate: Int): Track = instance.internalCreateTrack(sampleRate)
    const val MAX_POSSIBLE_SAMPLE_RATE = 384_000
    /**
     * A static method for mixing two audio samples, clamped to the 16bit range.
     * Each sample is weighted with at most 100%:
     * * 0 -> 100% of sample 1 and 100% of sample 2
     * * 1 -> 0% of sample 1 and 100% of sample 2
     * * -1 -> 100% of sample 1 and 0% of sample 2
     */
    @JvmStatic
    fun mixSample(currentSample: Short, newValue: Short, mix: Float = 0f): Int {
      // Example: mix 0.5 gives a = 0.5 and b = 1 (1.5 capped to 1).
      val a = (1 - mix).butMax(1f)
      val b = (1 + mix).butMax(1f)

      // Example: 30000 + 10000 = 40000 is clamped to 32767.
      return clamp((newValue * b + currentSample * a).roundToInt(), Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt())
    }

    @JvmStatic
    fun mixSample(currentSamples: ShortArray, newValue: ShortArray, mix: Float = 0f) {
      // Both arrays must have the same length; the first is overwritten with the mix.
      if (currentSamples.size == newValue.size) {
        for (i in currentSamples.indices) {
          currentSamples[i] = mixSample(currentSamples[i], newValue[i], mix).toShort()
        }
      } else {
        throw IllegalArgumentException("array size must be equal")
      }
    }
  }


}
