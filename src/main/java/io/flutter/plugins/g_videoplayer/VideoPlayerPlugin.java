/*
 * Routes the Flutter VideoPlayerApi calls to LssPlayer instances kept in players under the texture
 * id that create returns, and serves a platform view for each player id. Only one player at a time
 * is currentlyPlaying. play sets it, cast state changes swap it between a local player and a
 * CastPlayer that wraps it, and the audio-focus listener and activity lifecycle observer pause,
 * duck or resume it. Audio focus is requested when an audible player starts or is turned up while
 * focus is marked lost. onAttachedToEngine must run first, because create needs flutterState and
 * focus requests need audioManager.
 */
package io.flutter.plugins.g_videoplayer;

import cast.CastHelper;
import cast.CastStateObserver;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import io.flutter.FlutterInjector;
import io.flutter.Log;
import io.flutter.embedding.engine.loader.FlutterLoader;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Android platform implementation of the VideoPlayerPlugin.
 */
public class VideoPlayerPlugin implements FlutterPlugin, Messages.VideoPlayerApi, CastStateObserver, ActivityAware {
    private static final String TAG = "VideoPlayerPlugin";

    /**
     * The view type registered in onAttachedToEngine; only platform views created under this exact
     * name reach the factory.
     */
    private static final String PLATFORM_VIEW_TYPE = "com.gettr/gettr_player";

    private FlutterState flutterState;
    /**
     * The player that the focus listener, lifecycle observer and cast callbacks act on. It is null
     * until play runs, and null again after that player is disposed or all players are disposed.
     */
    private LssPlayer currentlyPlaying;
    /**
     * Keyed by the texCounter value that create returned. A cast swap replaces the entry under the
     * same key, so later calls reach whichever object is current.
     */
    private Map<Long, LssPlayer> players = new HashMap<>();
    private VideoPlayerOptions options = new VideoPlayerOptions();
    /**
     * Incremented before each use, so the first player gets id 1. It also suffixes that player's
     * event channel name.
     */
    private long texCounter = 0;
    private AudioManager audioManager;
    /**
     * Starts as AUDIOFOCUS_LOSS so that the first audible play requests focus. Afterwards it holds
     * either the last focus change from the listener or the result of requestAudioFocus.
     */
    private int audioFocusState = AudioManager.AUDIOFOCUS_LOSS;
    /**
     * resumePlaying records whether a transient loss interrupted playback. volumeBeforeDuck is -1
     * while no duck is pending. For example, with volume 0.8 a duckable loss stores 0.8 and sets
     * 0.1. A second duck keeps the stored 0.8, and the next gain restores 0.8 and resets the field
     * to -1.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        boolean resumePlaying = false;
        double volumeBeforeDuck = -1;
        public void onAudioFocusChange(int focusChange) {
            // The change is stored even when no player is current, so the focus checks in play and
            // setVolume see the latest state.
            audioFocusState = focusChange;
            if (currentlyPlaying == null) {
                return;
            }

            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                // Pause playback
                resumePlaying = currentlyPlaying.isPlaying();
                currentlyPlaying.pause();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                // A permanent loss never resumes on a later gain, and the stored LOSS state makes
                // the next audible play request focus again.
                resumePlaying = false;
                currentlyPlaying.pause();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                // Lower the volume, keep playing
                resumePlaying = false;
                if (volumeBeforeDuck < 0) {
                    volumeBeforeDuck = currentlyPlaying.getVolume();
                }
                // Ducking uses a fixed 0.1, whatever the current volume is.
                currentlyPlaying.setVolume(0.1);
            } else if(focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                // Restore the volume that was lowered by a duckable loss
                if (volumeBeforeDuck >= 0) {
                    currentlyPlaying.setVolume(volumeBeforeDuck);
                    volumeBeforeDuck = -1;
                }
                // Focus regained: resume playback if it was paused by a transient loss
                if (resumePlaying) {
                    currentlyPlaying.play();
                    resumePlaying = false;
                }
            }
        }
    };
    /**
     * Pauses the current player when the activity pauses, unless it plays in background. On resume
     * it restarts the player only if it was playing at the moment of that pause.
     */
    DefaultLifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        boolean resumePlaying = false;
        @Override
        public void onPause(@NonNull LifecycleOwner owner) {
            DefaultLifecycleObserver.super.onPause(owner);
            if (currentlyPlaying == null) {
                return;
            }

            if (!currentlyPlaying.playInBackground) {
                resumePlaying = currentlyPlaying.isPlaying();
                currentlyPlaying.pause();
            }
        }

        @Override
        public void onResume(@NonNull LifecycleOwner owner) {
            DefaultLifecycleObserver.super.onResume(owner);
            if (currentlyPlaying == null) {
                return;
            }

            if (!currentlyPlaying.playInBackground && resumePlaying) {
                currentlyPlaying.play();
            }
        }
    };

    /**
     * initialize and onDestroy both call this. Clearing currentlyPlaying stops the listeners from
     * reaching a disposed player.
     */
    private void disposeAllPlayers() {
        for (LssPlayer player : players.values()) {
            player.dispose();
        }
        players.clear();
        currentlyPlaying = null;
    }

    /**
     * Returns null for an unknown id. pause, setLooping, seekTo and similar callers use the result
     * directly, so they need an id that is registered.
     */
    private LssPlayer getPlayer(long textureId) {
        return players.get(textureId);
    }

    private void onDestroy() {
        disposeAllPlayers();
    }

    private void prepareCast() {
        // Runs for cast state 3. It pauses the local player before casting starts, and does
        // nothing when no player is current or the current player already casts.
        if (currentlyPlaying == null) return;
        if (currentlyPlaying instanceof CastPlayer) return;
        currentlyPlaying.pause();
    }

    private void startCast() {
        if (currentlyPlaying == null) return;
        if (currentlyPlaying instanceof CastPlayer) return;

        try {
            // The CastPlayer wraps the local player and the session, and it replaces that player
            // under the same texture id. If an exception occurs, it is printed and the local
            // player stays current.
            currentlyPlaying = new CastPlayer(currentlyPlaying, CastHelper.getInstance().getSession());
            players.put(currentlyPlaying.textureId, currentlyPlaying);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopCast(final boolean play) {
        if (currentlyPlaying == null) return;
        if (!(currentlyPlaying instanceof CastPlayer)) return;


        CastPlayer castPlayer = (CastPlayer) currentlyPlaying;
        // The wrapped local player is put back under the same id before the session ends, and play
        // is forwarded to endSession.
        currentlyPlaying = castPlayer.getInternalPlayer();
        players.put(currentlyPlaying.textureId, currentlyPlaying);

        castPlayer.endSession(play);
    }

    public void clearAudioTrackSelection(Long textureId, Long rendererIndex) {
        // The null check covers an unknown texture id.
        VideoPlayer player = (VideoPlayer) getPlayer(textureId);
        if (player != null) {
            player.clearAudioTrackSelection(rendererIndex.intValue());
        }
    }

    @NonNull
    @Override
    public Messages.TextureMessage create(Messages.CreateMessage arg) {
        // The counter is incremented first. The first call therefore opens channel
        // "flutter.io/videoPlayer/videoEvents1" and returns texture id 1.
        texCounter++;
        EventChannel eventChannel = new EventChannel(flutterState.binaryMessenger, "flutter.io/videoPlayer/videoEvents" + texCounter);
        LssPlayer player;
        if (arg.getAsset() != null) {
            String assetLookupKey;
            if (arg.getPackageName() != null) {
                assetLookupKey = flutterState.keyForAssetAndPackageName.get(arg.getAsset(), arg.getPackageName());
            } else {
                assetLookupKey = flutterState.keyForAsset.get(arg.getAsset());
            }
            player =
                new VideoPlayer(
                    flutterState.applicationContext,
                    eventChannel,
                    "asset:///" + assetLookupKey,
                    null,
                    false,
                    texCounter,
                    arg.getTargetResolution().intValue(),
                    arg.getBufferSeconds().intValue(),
                    null,
                    options,
                    arg.getMuxStatsData(),
                    arg.getPlayInBackground());
        } else {
            // Entries with a null key or value are dropped, because Collectors.toMap throws on a
            // null value. With no headers sent, the map is empty.
            Map<String, String> headers = Collections.emptyMap();
            if (arg.getHttpHeaders() != null) {
                headers = arg.getHttpHeaders().entrySet().stream()
                    .filter(entry -> entry.getKey() != null && entry.getValue() != null)
                    .collect(Collectors.toMap(entry -> entry.getKey(), entry -> entry.getValue()));
            }
            player =
                new VideoPlayer(
                    flutterState.applicationContext,
                    eventChannel,
                    arg.getUri(),
                    arg.getFormatHint(),
                    arg.getIsLive(),
                    texCounter,
                    arg.getTargetResolution().intValue(),
                    arg.getBufferSeconds().intValue(),
                    headers,
                    options,
                    arg.getMuxStatsData(),
                    arg.getPlayInBackground());
        }
        // The player must be registered here before Flutter can create its platform view, because
        // the view factory looks it up by id.
        players.put(texCounter, player);
        return new Messages.TextureMessage.Builder().setTextureId(texCounter).build();
    }

    @Override
    public void destroyVideoAds(@NonNull Messages.TextureMessage textureMessage) {
        LssPlayer player = getPlayer(textureMessage.getTextureId());
        // The id must be registered.
        player.destroyVideoAds();
    }

    @Override
    public void dispose(@NonNull Messages.TextureMessage arg) {
        LssPlayer player = players.remove(arg.getTextureId());
        if (player != null) {
            // Ends the cast session only when this player is the one being cast. The wrapped
            // local player that stopCast puts back is removed again; the cast player's dispose
            // disposes it.
            if (player == currentlyPlaying && player instanceof CastPlayer) {
                stopCast(true);
                players.remove(arg.getTextureId());
                currentlyPlaying = null;
            }
            player.dispose();
        }
        // Clears currentlyPlaying when the disposed player was current, so the listeners stop
        // addressing it.
        if (currentlyPlaying == player) {
            currentlyPlaying = null;
        }
    }

    @Override
    public void initialize() {
        // Disposes every player. onDetachedFromEngine also calls this.
        disposeAllPlayers();
    }

    @Override
    public void muxDestroyPlayer(@NonNull Messages.MuxStatsPlayerNameMessage muxStatsPlayerNameMessage) {
        LssPlayer player = players.get(muxStatsPlayerNameMessage.getTextureId());
        // Only VideoPlayer instances take stats calls. A CastPlayer or an unknown id (null) fails
        // the instanceof test and is ignored.
        if (player instanceof VideoPlayer) {
            ((VideoPlayer) player).muxDestroyPlayer();
        }
    }

    @Override
    public void muxMonitorStatsData(@NonNull Messages.MuxStatsDataMessage muxStatsDataMessage) {
        LssPlayer player = players.get(muxStatsDataMessage.getTextureId());
        if (player instanceof VideoPlayer) {
            ((VideoPlayer) player).muxMonitorStatsData(muxStatsDataMessage.getData());
        }
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // The observer is added only when the binding exposes a HiddenLifecycleReference, and
        // otherwise activity pauses are not observed.
        if (binding.getLifecycle() instanceof HiddenLifecycleReference) {
            ((HiddenLifecycleReference) binding.getLifecycle()).getLifecycle().addObserver(lifecycleObserver);
        }
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        binding.getPlatformViewRegistry().registerViewFactory(
            PLATFORM_VIEW_TYPE,
            new PlatformViewFactory(StandardMessageCodec.INSTANCE) {
                @NonNull
                @Override
                public PlatformView create(@Nullable Context context, int id, @Nullable Object createParams) {
                    // createParams must be an Integer. It is widened to long because the map keys
                    // are Long; for example, 3 looks up key 3L. A player must already exist under
                    // that id.
                    long playerId = (int) createParams;
                    LssPlayer player = players.get(playerId);
                    ViewGroup viewGroup = new FrameLayout(context);
                    player.setPlayerView(viewGroup);
                    return new PlatformView() {
                        @Override
                        public View getView() {
                            return viewGroup;
                        }

                        @Override
                        public void dispose() {
                            // Only the children are removed; the player keeps whatever view
                            // reference setPlayerView gave it.
                            viewGroup.removeAllViews();
                        }
                    };
                }
            });
        // Both lookup functions bind to the loader's getLookupKeyForAsset overloads, one taking an
        // asset and one taking an asset and a package.
        final FlutterLoader loader = FlutterInjector.instance().flutterLoader();
        flutterState =
            new FlutterState(
                binding.getApplicationContext(),
                binding.getBinaryMessenger(),
                loader::getLookupKeyForAsset,
                loader::getLookupKeyForAsset);
        // Registers this plugin as the handler for the VideoPlayerApi channels on the messenger.
        flutterState.startListening(this, binding.getBinaryMessenger());
        try {
            // A failure to reach CastHelper is printed and ignored, so the plugin still attaches,
            // but without cast callbacks.
            CastHelper.getInstance().addListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Obtained last, and play and setVolume use it for focus requests.
        audioManager = (AudioManager) binding.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onCastStateChanged(int newState) {
        // Any state other than 3 or 4 ends a cast session without resuming local playback, because
        // stopCast receives false.
        if (3 == newState) {
            prepareCast();
        } else if (4 == newState) {
            startCast();
        } else {
            stopCast(false);
        }
    }

    @Override
    public void onDetachedFromActivity() {}

    @Override
    public void onDetachedFromActivityForConfigChanges() {}

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        if (flutterState == null) {
            Log.wtf(TAG, "Detached from the engine before registering to it.");
        }
        // Unregisters the API handler, drops the state, removes the cast listener, then disposes
        // all players.
        flutterState.stopListening(binding.getBinaryMessenger());
        flutterState = null;
        try {
            CastHelper.getInstance().removeListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initialize();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        // Registers the same observer again after a configuration change.
        if (binding.getLifecycle() instanceof HiddenLifecycleReference) {
            ((HiddenLifecycleReference) binding.getLifecycle()).getLifecycle().addObserver(lifecycleObserver);
        }
    }

    @Override
    public void pause(@NonNull Messages.TextureMessage arg) {
        getPlayer(arg.getTextureId()).pause();
    }

    @Override
    public void play(@NonNull Messages.TextureMessage arg) {
        LssPlayer player = getPlayer(arg.getTextureId());
        // Starting a different player while casting ends the cast with play true before the new
        // player becomes current.
        if (currentlyPlaying != player && currentlyPlaying instanceof CastPlayer) {
            stopCast(true);
        }
        currentlyPlaying = player;
        // The player becomes current even when it is already playing, and in that case the focus
        // request is skipped.
        if (player.isPlaying()) return;

        // Focus is requested only when the player is audible and focus is marked lost. The stored
        // result is AUDIOFOCUS_REQUEST_GRANTED (1) or FAILED (0), never AUDIOFOCUS_LOSS (-1). So
        // no further request is made until the listener reports a loss or focus is abandoned.
        if (player.getVolume() > 0 && audioFocusState == AudioManager.AUDIOFOCUS_LOSS)
            audioFocusState = audioManager.requestAudioFocus(
                afChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
            );
        // Playback starts whether or not focus was granted.
        player.play();
    }

    @NonNull
    @Override
    public Messages.PositionMessage position(@NonNull Messages.TextureMessage arg) {
        LssPlayer player = getPlayer(arg.getTextureId());
        Messages.PositionMessage result = new Messages.PositionMessage.Builder().setPosition(player.getPosition()).setTextureId(arg.getTextureId()).build();
        result.setPosition(player.getPosition());
        // Each position call also triggers buffering and live-duration events, so those updates
        // arrive at the rate the caller polls position.
        player.sendBufferingUpdate();
        player.sendLiveDurationUpdate();
        return result;
    }

    @Override
    public void seekTo(@NonNull Messages.PositionMessage arg, @NonNull Messages.Result<Void> result) {
        LssPlayer player = getPlayer(arg.getTextureId());
        // The Long position is narrowed with intValue, so values outside the int range wrap. The
        // reply is sent only after seekTo returns.
        player.seekTo(arg.getPosition().intValue());
        result.success(null);
    }

    @Override
    public void setAudioTrack(@NonNull Messages.AudioTrackMessage msg) {
        VideoPlayer player = (VideoPlayer) getPlayer(msg.getTextureId());
        // An unknown id is ignored; the three indices are narrowed to int.
        if (player != null) {
            player.selectAudioTrack(msg.getRendererIndex().intValue(), msg.getGroupIndex().intValue(), msg.getTrackIndex().intValue());
        }
    }

    public void selectAudioTrack(Long textureId, Long rendererIndex, Long groupIndex, Long trackIndex) {}

    @Override
    public void setLooping(@NonNull Messages.LoopingMessage arg) {
        getPlayer(arg.getTextureId()).setLooping(arg.getIsLooping());
    }

    @Override
    public void setMixWithOthers(@NonNull Messages.MixWithOthersMessage arg) {
        // The same options object is passed to every player in create, so this applies to the
        // shared object rather than to one player.
        options.mixWithOthers = arg.getMixWithOthers();
    }

    @Override
    public void setPlaybackSpeed(@NonNull Messages.PlaybackSpeedMessage arg) {
        getPlayer(arg.getTextureId()).setPlaybackSpeed(arg.getSpeed());
    }

    @Override
    public void setResolution(@NonNull Messages.ResolutionMessage arg) {
        LssPlayer player = getPlayer(arg.getTextureId());
        player.setResolution(arg.getResolution());
    }

    @Override
    public void setSubtitle(@NonNull Messages.SubtitleMessage arg) {
        LssPlayer player = getPlayer(arg.getTextureId());
        player.setSubtitle(arg.getSubtitle());
    }

    @Override
    public void setSubtitleScale(@NonNull Messages.SubtitleScaleMessage arg) {
        LssPlayer player = getPlayer(arg.getTextureId());
        // Math.toIntExact throws ArithmeticException when the scale does not fit in an int.
        player.setSubtitleScale(Math.toIntExact(arg.getScale()));
    }

    @Override
    public void setVolume(@NonNull Messages.VolumeMessage arg) {
        LssPlayer player = getPlayer(arg.getTextureId());
        // The volume is applied first, and focus is adjusted only while the player is playing.
        player.setVolume(arg.getVolume());

        if (!player.isPlaying()) return;

        if (player.getVolume() > 0) {
            if (audioFocusState == AudioManager.AUDIOFOCUS_LOSS)
                audioFocusState = audioManager.requestAudioFocus(
                    afChangeListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN
                );
        } else {
            // Muting a playing player releases focus and marks it lost. For example, volume 0
            // abandons focus, and a later 0.5 requests it again.
            audioManager.abandonAudioFocus(afChangeListener);
            audioFocusState = AudioManager.AUDIOFOCUS_LOSS;
        }
    }

    @Override
    public void showVideoAds(@NonNull Messages.VideoAdsMessage videoAdsMessage) {
        LssPlayer player = getPlayer(videoAdsMessage.getTextureId());
        player.showVideoAds(videoAdsMessage.getVideoAdsUrl());
    }


    /** Provides access to the Flutter state needed to set up a player. */
    public static final class FlutterState {
        private final Context applicationContext;
        private final BinaryMessenger binaryMessenger;
        private final KeyForAssetFn keyForAsset;
        private final KeyForAssetAndPackageName keyForAssetAndPackageName;

        public FlutterState(
            Context applicationContext,
            BinaryMessenger messenger,
            KeyForAssetFn keyForAsset,
            KeyForAssetAndPackageName keyForAssetAndPackageName) {
            this.applicationContext = applicationContext;
            this.binaryMessenger = messenger;
            this.keyForAsset = keyForAsset;
            this.keyForAssetAndPackageName = keyForAssetAndPackageName;
        }

        public void startListening(VideoPlayerPlugin plugin, BinaryMessenger messenger) {
            Messages.VideoPlayerApi.setup(messenger, plugin);
        }

        public void stopListening(BinaryMessenger messenger) {
            Messages.VideoPlayerApi.setup(messenger, null);
        }
    }

    public interface KeyForAssetFn {
        String get(String asset);
    }

    public interface KeyForAssetAndPackageName {
        /**
         * Maps an asset and its package to a lookup key, for assets that come from a package.
         */
        String get(String asset, String packageName);
    }
}
