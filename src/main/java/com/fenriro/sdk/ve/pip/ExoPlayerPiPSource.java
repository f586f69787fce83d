/*
 * Plays a list of video URIs back to back with ExoPlayer as an extra picture-in-picture source,
 * rendering its frames into an external GL texture and tapping its decoded PCM audio for the
 * encoder. input() stores the list until init() creates the player, the GLDrawBundle and the audio
 * sink; after that, new lists are prepared at once. play() applies any list still pending and
 * starts playback. Video reaches update() through GLDrawBundle, whose draw data appears only once
 * both the first frame and the video size are known. Audio goes from the TeeAudioProcessor sink to
 * sendAudioData, which makes it stereo and stamps it with a running nanosecond clock that play()
 * starts.
 */
package com.fenriro.sdk.ve.pip;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.fenriro.sdk.core.domain.Rational;
import com.fenriro.sdk.core.encoding.AudioDataSender;
import com.fenriro.sdk.core.encoding.AudioEncodeSourceParams;
import com.fenriro.sdk.core.ext.CoreTimeUtils;
import com.fenriro.sdk.core.gl.BnBGLUtils;
import com.fenriro.sdk.core.media.RecordingParams;
import com.fenriro.sdk.core.media.ReleasableObject;
import com.fenriro.sdk.core.media.SimpleAudioSamplesHolder;
import com.fenriro.sdk.core.pip.PictureInPictureDrawData;
import com.fenriro.sdk.core.pip.PictureInPictureSource;
import com.fenriro.sdk.core.pip.PictureInPictureSourceParams;
import com.fenriro.sdk.core.pip.params.PiPParamsSourceType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.List;

import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;

import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.audio.TeeAudioProcessor;

import com.google.android.exoplayer2.video.VideoSize;

import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

public class ExoPlayerPiPSource implements PictureInPictureSource {

    public static final String TAG = "ExoPlayerPiPSource";

    /**
     * Buffer-audio params whose id tags every chunk sent to the AudioDataSender;
     * getAudioEncodeParams exposes them only while mShouldSendAudio holds.
     */
    private final AudioEncodeSourceParams mAudioEncodeSourceParams = new AudioEncodeSourceParams.BufferAudio();
    private final Context mContext;
    @Nullable
    private AudioDataSender mAudioDataSender;
    private GLDrawBundle mGLDrawBundle;
    private ExoPlayer mPlayerVideo;
    /**
     * Written by the audio sink's flush and read from other threads, hence volatile; it stays
     * false until a flush reports a format this class forwards.
     */
    private volatile boolean mShouldSendAudio = false;
    /**
     * Pending inputs to prepare on init or play. It starts as an empty list, so the first init
     * prepares an empty source; null means nothing is pending.
     */
    private List<PictureInPictureSourceParams> mInputs = Collections.emptyList();
    /**
     * Presentation time in nanoseconds of the next audio chunk; play sets it and sendAudioData
     * advances it, both under the instance lock.
     */
    private long mTimeNs;

    public ExoPlayerPiPSource(@NonNull Context context) {
        super();
        mContext = context;
    }

    /**
     * Builds one progressive source per input URI and chains them in list order; the true flag
     * makes the concatenation atomic, so repeat and shuffle treat it as one item.
     */
    private ConcatenatingMediaSource buildMediaSource(@NonNull List<PictureInPictureSourceParams> videoInput) {
        final DefaultDataSourceFactory sourceDataFactory = new DefaultDataSourceFactory(mContext, Util.getUserAgent(mContext, "fenriro"));
        final ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(sourceDataFactory);

        // play videos in a sequence
        final ConcatenatingMediaSource concatenatingMediaSource = new ConcatenatingMediaSource(true);
        for (PictureInPictureSourceParams pictureInPictureSourceParams:
                videoInput) {
            concatenatingMediaSource.addMediaSource(factory.createMediaSource(MediaItem.fromUri(pictureInPictureSourceParams.getUri())));
        }
        return concatenatingMediaSource;
    }

    /**
     * Copies the PCM into a new direct buffer in native order, duplicating each 16-bit sample when
     * the input is not stereo, and leaves the input rewound so the caller can reuse it.
     */
    @NonNull
    private ByteBuffer getAudioBuffer(@NonNull final ByteBuffer inputBuffer, int channelCount) {
        inputBuffer.rewind();
        final ByteBuffer buffer;
        // Two channels are copied byte for byte; any other count takes the mono path below.
        if (channelCount == 2) {
            buffer = ByteBuffer.allocateDirect(inputBuffer.limit());
            buffer.put(inputBuffer);
        } else {
            // Example: a 4-byte mono buffer holding samples A,B becomes 8 bytes A,A,B,B, so left
            // and right carry the same sample.
            buffer = ByteBuffer.allocateDirect(inputBuffer.limit() * 2);
            while (inputBuffer.hasRemaining()) {
                short value = inputBuffer.getShort();
                buffer.putShort(value);
                buffer.putShort(value);
            }
        }
        // Rewinding makes the new buffer readable from position 0, with its limit at the written
        // size.
        buffer.order(ByteOrder.nativeOrder()).rewind();
        inputBuffer.rewind();
        return buffer;
    }

    /**
     * Replaces the player's source, takes the volume from the first input and prepares the player;
     * an empty list gets volume 1.0.
     */
    private void preparePlayerWithInputs(List<PictureInPictureSourceParams> videoInput) {
        final ConcatenatingMediaSource mediaSource = buildMediaSource(videoInput);
        mPlayerVideo.setMediaSource(mediaSource);
        // Example: a playback volume of 1.5 is clamped to 1.0 below, and -0.2 to 0.0.
        float volume = videoInput.size() == 0 ? 1.0f : videoInput.get(0).getPlaybackVolume();
        // from 0 to 1.0f
        volume = Math.max(0.0f, Math.min(1.0f, volume));
        Log.d(TAG, "Prepare player: volume = " + volume + ", inputs = " + videoInput);
        setVolume(volume);
        mPlayerVideo.prepare();
    }

    @Nullable
    @Override
    public AudioEncodeSourceParams getAudioEncodeParams() {
        // Null until flush has accepted the decoded format, which tells the caller there is no
        // audio from this source yet.
        return mShouldSendAudio ? mAudioEncodeSourceParams : null;
    }

    @NonNull
    @Override
    public PiPParamsSourceType getType() {
        return PiPParamsSourceType.EXTRA;
    }

    /**
     * Can be called again after release: a missing bundle or player is recreated, while an
     * existing bundle is only reset so that the next frame rebuilds its draw data.
     */
    @Override
    public void init() {
        Log.d(TAG, "Init");
        if (mGLDrawBundle == null) {
            mGLDrawBundle = new GLDrawBundle();
        } else {
            mGLDrawBundle.reset();
        }
        if (mPlayerVideo == null) {
            // observe audio
            final AudioListenerRendererFactory factory = new AudioListenerRendererFactory(mContext, new TeeAudioProcessor.AudioBufferSink() {
                private int mChannelCount = 2;

                @Override
                public void flush(int sampleRate, int channelCount, int encoding) {
                    // Audio is forwarded only when the encoding value is 2 and the sample rate
                    // equals the recording rate, since sendAudioData does no resampling or format
                    // conversion.
                    mShouldSendAudio = encoding == 2 && sampleRate == RecordingParams.getAudioSampleRate();
                    // Kept for handleBuffer, which passes this count to sendAudioData.
                    mChannelCount = channelCount;
                }

                @Override
                public void handleBuffer(ByteBuffer buffer) {
                    ExoPlayerPiPSource.this.sendAudioData(buffer, mChannelCount);
                }
            });
            mPlayerVideo = new ExoPlayer.Builder(mContext, factory)
                    .setTrackSelector(new DefaultTrackSelector(mContext, new AdaptiveTrackSelection.Factory()))
                    .build();
            // Needs the bundle that the block above guarantees, so that the player renders into
            // its surface.
            mGLDrawBundle.setupPlayer(mPlayerVideo);
        }
        // Applies inputs stored by input() before init, then marks them consumed with null.
        if (mInputs != null) {
            preparePlayerWithInputs(mInputs);
            mInputs = null;
        }
    }

    @Override
    public void input(@NonNull List<PictureInPictureSourceParams> videoInputs) {
        Log.d(TAG, "input = " + videoInputs);
        if (mPlayerVideo != null) {
            // apply now
            preparePlayerWithInputs(videoInputs);
        } else {
            // prepare on init
            mInputs = videoInputs;
        }
    }

    @Override
    public boolean isReadyToPlay() {
        return true;
    }

    @Override
    public void onUpdateFinished() {
        // nothing to do
    }

    @Override
    public void play(@Nullable AudioDataSender audioDataSender, long timeNs) {
        Log.d(TAG, "play");
        // Locks the same monitor as sendAudioData, so a chunk never pairs a new sender with an old
        // time or the reverse.
        synchronized (this) {
            mAudioDataSender = audioDataSender;
            mTimeNs = timeNs;
        }
        // Without a player (before init or after release), play only records the sender and the
        // start time.
        if (mPlayerVideo != null) {
            // apply inputs if not already applied
            if (mInputs != null) {
                preparePlayerWithInputs(mInputs);
                mInputs = null;
            }
            mPlayerVideo.setPlayWhenReady(true);
        }
    }

    @Override
    public void prepareToPlay() {
        // nothing to do
    }

    @Override
    public void release() {
        if (mGLDrawBundle != null) {
            mGLDrawBundle.release();
        }
        if (mPlayerVideo != null) {
            mPlayerVideo.release();
        }
        mGLDrawBundle = null;
        mPlayerVideo = null;
    }

    @Override
    public void seekTo(long timeMs) {
        if (mPlayerVideo != null) {
            // seek with looping; the camera passes its recorded time in milliseconds
            final long durationMs = mPlayerVideo.getDuration();
            mPlayerVideo.seekTo(durationMs > 0 ? timeMs % durationMs : timeMs);
        }
    }

    /**
     * Called for each tapped audio buffer; the buffer is dropped when no sender is set or the
     * format was rejected.
     */
    @VisibleForTesting
    public synchronized void sendAudioData(@NonNull ByteBuffer inputBuffer, int channelCount) {
        if (mAudioDataSender != null && mShouldSendAudio) {
            final ByteBuffer buffer = getAudioBuffer(inputBuffer, channelCount);
            // The timestamp is a Rational of nanoseconds over one second in nanoseconds, i.e.
            // seconds.
            mAudioDataSender.sendAudioData(mAudioEncodeSourceParams.getId(),
                    new SimpleAudioSamplesHolder(
                            new Rational(mTimeNs, CoreTimeUtils.second2nano(1.0)),
                            buffer));

            // Advances the clock by the time that the stereo buffer's byte length represents under
            // the recording parameters, so consecutive chunks are stamped back to back.
            final long delta = RecordingParams.audioBufferPosition2TimeNanoSec(buffer.limit());
            // update audio time
            mTimeNs += delta;
        }
    }

    @Override
    public void setVolume(float value) {
        Log.d(TAG, "setVolume = " + value);
        if (mPlayerVideo != null) {
            mPlayerVideo.setVolume(value);
        }
    }

    @Override
    public void stop() {
        Log.d(TAG, "Stop");
        if (mPlayerVideo != null) {
            mPlayerVideo.pause();
        }
    }

    /**
     * Returns the bundle's draw data, which is null until both the first frame and the video size
     * are known; timeUs is not used.
     */
    @Override
    public PictureInPictureDrawData update(long timeUs) {
        return mGLDrawBundle != null ? mGLDrawBundle.mDrawData : null;
    }

    /**
     * Owns the external texture, SurfaceTexture and Surface that the player renders into, and
     * builds the draw data from them; its constructor creates a GL texture, so it needs a current
     * GL context.
     */
    public static class GLDrawBundle implements ReleasableObject {

        private final float[] mTextureMatrix = new float[16];
        private final int mTextureID;
        private final SurfaceTexture mSurfaceTexture;
        private final Surface mVideoSurface;
        /**
         * Shares mTextureMatrix with the bundle, so the matrix updated on each frame reaches
         * consumers without this object being rebuilt.
         */
        private PictureInPictureDrawData mDrawData;
        private Size mVideoSize;
        private boolean mWasFirstFrame;


        /**
         * Starts from an identity matrix so that the matrix is defined before the first frame
         * updates it.
         */
        private GLDrawBundle() {
            mTextureID = BnBGLUtils.createExternalTextureObject();
            mSurfaceTexture = new SurfaceTexture(mTextureID);
            mVideoSurface = new Surface(mSurfaceTexture);
            Matrix.setIdentityM(mTextureMatrix, 0);

            // setup listener
            mSurfaceTexture.setOnFrameAvailableListener(surfaceTexture -> {
                // reset clears this flag, so after a re-init the first new frame rebuilds the draw
                // data.
                if (!mWasFirstFrame) {
                    // build draw data once the first frame arrives
                    mWasFirstFrame = true;
                    computeDrawData();
                }
                // update texture
                mSurfaceTexture.updateTexImage();
                // Copies the new frame's transform into the array that the draw data holds.
                mSurfaceTexture.getTransformMatrix(mTextureMatrix);
            });
            BnBGLUtils.checkGlError("Create GLDrawBundle");
        }

        /**
         * Called from both the frame listener and size changes, so whichever of the two arrives
         * second builds the data, and a later size change rebuilds it with the new dimensions.
         */
        private void computeDrawData() {
            // need both the video size and the first frame
            if (mWasFirstFrame && mVideoSize != null) {
                mDrawData = new PictureInPictureDrawData(mTextureID,
                        true,
                        true,
                        mTextureMatrix,
                        mVideoSize.getWidth(),
                        mVideoSize.getHeight());
            } // else skip
        }

        @Override
        public void release() {
            Log.d(TAG, "Release");
            if (mVideoSurface != null) {
                mVideoSurface.release();
            }
            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
            }
            GLES20.glDeleteTextures(1, new int[]{mTextureID}, 0);
        }

        /**
         * Only clears the first-frame flag; the previous draw data and size stay in place until
         * rebuilt.
         */
        public void reset() {
            Log.d(TAG, "Reset");
            mWasFirstFrame = false;
        }

        /**
         * Points the player's video output at this bundle's surface and listens for size changes.
         */
        public void setupPlayer(@NonNull ExoPlayer player) {
            Log.d(TAG, "Setup player");
            player.setVideoSurface(mVideoSurface);

            player.addListener(new Player.Listener() {
                @Override
                public void onVideoSizeChanged(@NonNull VideoSize videoSize) {
                    mVideoSize = new Size(videoSize.width, videoSize.height);
                    // Matches the SurfaceTexture's buffer size to the video before the draw data
                    // is rebuilt.
                    mSurfaceTexture.setDefaultBufferSize(videoSize.width, videoSize.height);
                    computeDrawData();
                }
            });
        }
    }
}
