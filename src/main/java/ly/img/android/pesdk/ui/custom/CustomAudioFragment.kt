package ly.img.android.pesdk.ui.custom

import androidx.fragment.app.Fragment
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.BrivaTixContext
import ly.img.android.pesdk.ui.activity.StateHandlerAware

@SuppressWarnings("unused")
abstract class CustomAudioFragment : Fragment(), StateHandlerAware {

  /**
   * @see [selectAudio]
   */
  internal var audioSelectedListener: (audioAsset: AudioTrackAsset?, play: Boolean) -> Unit = { _, _ -> }

  /**
   * @see [requestPause]
   */
  internal var requestPauseListener: () -> Unit = {}

  /**
   * @see [setAudioPlayState]
   */
  internal var setPlayerStateListener: (playState: PlayState) -> Unit = {}

  /**
   * @see [audioPlayState]
   */
  internal var getPlayerStateListener: () -> PlayState = { PlayState.STOPPED }

  /**
   * Until the player sets getPlayerStateListener, audioPlayState always reads STOPPED.
   */
  enum class PlayState {
    /**
     * Say audio player that the fragment is currently playing
     */
    PLAY,
    /**
     * Say audio player that the fragment is currently paused
     */
    PAUSED,
    /**
     * Say audio player that the fragment is currently stopped
     */
    STOPPED,
  }

  /**
   * Asks the audio player to pause.
   */
  fun requestPause() {
    // The listener defaults to a no-op, so a pause request made before the audio player wires this
    // fragment up is silently dropped.
    requestPauseListener()
  }

  /**
   * Select an AudioTrackAsset and play/pause the audio player
   * @param audioAsset Set null if nothing should be selected
   */
  @JvmOverloads
  fun selectAudio(audioAsset: AudioTrackAsset?, play: Boolean = true) {
    // A null asset clears the selection. Through @JvmOverloads, Java callers of the one-argument
    // form also get play = true.
    audioSelectedListener(audioAsset, play)
  }

  /**
   * Say audio player that the fragment is playing the currently selected asset
   */
  fun setAudioPlayState(play: PlayState) {
    setPlayerStateListener(play)
  }

  /**
   * Gives you the PlayState state that the audio player think we should have.
   */
  val audioPlayState: PlayState
  get() = getPlayerStateListener()

  /**
   * Called if the audio player wants to stop its playback.
   * Make sure there is no active playback and if so call requestPause().
   */
  abstract fun onPauseRequested()

  /**
   * Make sure the audio playback in your custom panel is released
   */
  abstract fun onReleaseSelectionRequested()

  /**
   * Called when the panel of the audio player is getting removed.
   */
  abstract fun onAudioPanelClosed()

  /**
   * Throws while the fragment is detached or when its activity is not an BrivaTixContext, so read it
   * only after the fragment is attached.
   */
  override val stateHandler: StateHandler
    get() = (activity as? BrivaTixContext)?.stateHandler
      ?: throw IllegalStateException("StateHandler only available the fragment is added to its container")
}
