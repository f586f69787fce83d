/*
 * Carries commands to an OffscreenPlayerThread through an Android message queue, holding the
 * thread through WeakHandler. The send* methods wrap their arguments in a Message with an integer
 * code and a payload (a Pair, a boxed value or an argument bundle) and queue it. handleMessage
 * later runs on the handler's looper, unpacks the payload and calls the matching handle method on
 * the thread, so those methods run one at a time in queue order. Both frame paths throttle under
 * load. A camera image is closed instead of queued while another is still pending. A skippable
 * full-image frame is released instead of processed when a newer one is queued. Shutdown clears
 * the queue before it posts itself.
 */
package com.fenriro.sdk.offscreen;

import android.graphics.SurfaceTexture;
import android.media.Image;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.effect_player.JsCallback;
import com.fenriro.sdk.internal.WeakHandler;
import com.fenriro.sdk.internal.utils.Logger;
import com.fenriro.sdk.types.FullImageData;

public class OffscreenPlayerHandler extends WeakHandler<OffscreenPlayerThread> {

    /**
     * Each code must match a case in handleMessage; a code with no case reaches default and
     * throws.
     */
    private static final int MSG_SHUTDOWN = 0;
    private static final int MSG_LOAD_EFFECT = 1;
    private static final int MSG_UNLOAD_EFFECT = 2;
    private static final int MSG_CAMERA_IMAGE_PROCESS = 3;
    private static final int MSG_FULL_IMAGE_DATA = 4;
    private static final int MSG_CALL_JS_METHOD = 5;
    private static final int MSG_SET_LISTENER = 6;
    private static final int MSG_SET_SURFACE = 7;
    private static final int MSG_EVAL_JS = 8;
    private static final int MSG_PLAYBACK_PLAY = 9;
    private static final int MSG_PLAYBACK_PAUSE = 10;
    private static final int MSG_PLAYBACK_STOP = 11;
    private static final int MSG_LOAD_EFFECT_EXT = 12;
    private static final int MSG_ENABLE_AUDIO = 13;

    public OffscreenPlayerHandler(@NonNull OffscreenPlayerThread offscreenPlayerThread) {
        super(offscreenPlayerThread);
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        int what = msg.what;
        // getThread() can return null. The message is then only logged and its payload is not
        // handed to any handle method.
        OffscreenPlayerThread offscreenPlayerThread = getThread();
        if (offscreenPlayerThread != null) {
            switch (what) {
                case MSG_SHUTDOWN:
                    offscreenPlayerThread.shutdown();
                    break;
                case MSG_LOAD_EFFECT:
                    offscreenPlayerThread.handleLoadEffect((String) msg.obj);
                    break;
                case MSG_LOAD_EFFECT_EXT: {
                    // forceLoad travels as Integer 1 or 0 (see sendLoadEffect(String, boolean)),
                    // and the check > 0 turns it back into a boolean.
                    final Pair<String, Integer> params = (Pair<String, Integer>) msg.obj;
                    offscreenPlayerThread.handleLoadEffect(params.first, params.second > 0);
                    break;
                }
                case MSG_UNLOAD_EFFECT:
                    offscreenPlayerThread.handleUnloadEffect();
                    break;
                case MSG_CAMERA_IMAGE_PROCESS: {
                    final ProcessAndroidCameraImageArgBundle bundle = (ProcessAndroidCameraImageArgBundle) msg.obj;
                    offscreenPlayerThread.handleImageProcess(bundle.androidImage, bundle.orientation, bundle.outputImageFormat, bundle.timestamp);
                    break;
                }
                case MSG_FULL_IMAGE_DATA: {
                    final ProcessFullImageDataArgBundle bundle = (ProcessFullImageDataArgBundle) msg.obj;
                    // This message has already been dequeued, so hasMessages only sees later
                    // full-image frames. If one is waiting and this frame is skippable, the frame
                    // is dropped and its releaseCallback is called so the caller gets the buffer
                    // back. Example: with skippable frames A, B and C queued and nothing new
                    // arriving, A and B are released and only C is processed. A frame marked not
                    // skippable is always processed.
                    if (hasMessages(MSG_FULL_IMAGE_DATA) && bundle.isFrameSkipable) {
                        // Drop frames on overloaded
                        if (bundle.releaseCallback != null) {
                            bundle.releaseCallback.onRelease();
                        }
                    } else {
                        offscreenPlayerThread.handleFullImageData(bundle.data,
                                bundle.releaseCallback, bundle.outputImageFormat, bundle.timestamp);
                    }
                    break;
                }
                case MSG_CALL_JS_METHOD: {
                    final Pair<String, String> arg = (Pair<String, String>) msg.obj;
                    offscreenPlayerThread.handleCallJsMethod(arg.first, arg.second);
                    break;
                }
                case MSG_SET_LISTENER: {
                    final ListenerArgBundle bundle = (ListenerArgBundle) msg.obj;
                    offscreenPlayerThread.handleSetListener(bundle.listener, bundle.handler);
                    break;
                }
                case MSG_EVAL_JS: {
                    final Pair<String, JsCallback> arg = (Pair<String, JsCallback>) msg.obj;
                    offscreenPlayerThread.handleEvalJs(arg.first, arg.second);
                    break;
                }
                case MSG_SET_SURFACE: {
                    offscreenPlayerThread.handleSetSurface((SurfaceTexture) msg.obj);
                    break;
                }
                case MSG_PLAYBACK_PLAY: {
                    offscreenPlayerThread.handlePlaybackPlay();
                    break;
                }
                case MSG_PLAYBACK_PAUSE: {
                    offscreenPlayerThread.handlePlaybackPause();
                    break;
                }
                case MSG_PLAYBACK_STOP: {
                    offscreenPlayerThread.handlePlaybackStop();
                    break;
                }
                case MSG_ENABLE_AUDIO: {
                    offscreenPlayerThread.enableAudio((Boolean) msg.obj);
                    break;
                }
                default:
                    // A code without a case throws on the looper thread rather than being ignored.
                    throw new RuntimeException("unknown message " + what);
            }
        } else {
            Logger.w("No render thread");
        }
    }

    public void sendCallJSMethod(@NonNull String method, @NonNull String params) {
        // Messages run in the order they were sent, so a JS call sent after sendLoadEffect runs
        // after the load.
        sendMessage(obtainMessage(MSG_CALL_JS_METHOD, new Pair<>(method, params)));
    }

    public void sendEvalJs(@NonNull String script, @Nullable JsCallback callback) {
        sendMessage(obtainMessage(MSG_EVAL_JS, new Pair<>(script, callback)));
    }

    public void sendFullImage2Process(@NonNull FullImageData imageData,
                                      @Nullable ReleaseCallback releaseCallback,
                                      @NonNull OEPImageFormat outputImageFormat,
                                      long timestamp,
                                      boolean isFrameSkipable) {
        sendMessage(obtainMessage(MSG_FULL_IMAGE_DATA,
                new ProcessFullImageDataArgBundle(imageData,
                        releaseCallback,
                        outputImageFormat,
                        timestamp,
                        isFrameSkipable)));
    }

    public void sendImage2Process(@NonNull Image image,
                                  @NonNull ImageOrientation orientation,
                                  @NonNull OEPImageFormat outputImageFormat,
                                  long timestamp) {
        // At most one camera image waits in the queue. Unlike the full-image path, the newest
        // image is the one dropped here, and close() frees its buffers at once.
        if (!hasMessages(MSG_CAMERA_IMAGE_PROCESS)) {
            sendMessage(obtainMessage(MSG_CAMERA_IMAGE_PROCESS,
                    new ProcessAndroidCameraImageArgBundle(image,
                            orientation,
                            outputImageFormat,
                            timestamp)));
        } else {
            image.close();
        }
    }

    public void sendImage2ProcessListener(@Nullable ImageProcessedListener listener, @Nullable
            Handler handler) {
        sendMessage(obtainMessage(MSG_SET_LISTENER, new ListenerArgBundle(listener, handler)));
    }

    public void sendLoadEffect(@NonNull String effectPath) {
        sendMessage(obtainMessage(MSG_LOAD_EFFECT, effectPath));
    }

    public void sendLoadEffect(@NonNull String effectPath, boolean forceLoad) {
        // The flag is boxed as 1 or 0 inside a Pair so it can ride in msg.obj together with the
        // path.
        sendMessage(obtainMessage(MSG_LOAD_EFFECT_EXT, new Pair<>(effectPath, forceLoad ? 1 : 0)));
    }
    public void sendPlaybackPause() {
        sendMessage(obtainMessage(MSG_PLAYBACK_PAUSE));
    }

    public void sendPlaybackPlay() {
        sendMessage(obtainMessage(MSG_PLAYBACK_PLAY));
    }

    public void sendPlaybackStop() {
        sendMessage(obtainMessage(MSG_PLAYBACK_STOP));
    }

    public void sendShutdown() {
        // removeCallbacksAndMessages(null) discards every pending message and callback of this
        // handler, so MSG_SHUTDOWN runs next and nothing queued earlier runs after it.
        removeCallbacksAndMessages(null);
        sendMessage(obtainMessage(MSG_SHUTDOWN));
    }

    public void sendSurfaceTexture(@Nullable SurfaceTexture surfaceTexture) {
        sendMessage(obtainMessage(MSG_SET_SURFACE, surfaceTexture));
    }

    public void sendUnloadEffect() {
        sendMessage(obtainMessage(MSG_UNLOAD_EFFECT));
    }

    public void sendEnableAudio(boolean enableAudio) {
        // The flag is autoboxed into msg.obj, and handleMessage casts it back to Boolean before
        // passing it on.
        sendMessage(obtainMessage(MSG_ENABLE_AUDIO, enableAudio));
    }

    /**
     * Either value may be null, and both are handed unchanged to handleSetListener. The private
     * fields are read directly in handleMessage, which Java permits inside the same top-level
     * class.
     */
    public static class ListenerArgBundle {
        private final ImageProcessedListener listener;
        private final Handler handler;

        public ListenerArgBundle(@Nullable ImageProcessedListener listener, @Nullable Handler handler) {
            this.listener = listener;
            this.handler = handler;
        }
    }

    /**
     * Holds one camera frame with its orientation, requested output format and timestamp until
     * handleMessage passes them to handleImageProcess.
     */
    public static class ProcessAndroidCameraImageArgBundle {
        private final Image androidImage;
        private final ImageOrientation orientation;
        private final OEPImageFormat outputImageFormat;
        private final long timestamp;

        public ProcessAndroidCameraImageArgBundle(@NonNull Image androidImage,
                                                  @NonNull ImageOrientation orientation,
                                                  @NonNull OEPImageFormat outputImageFormat,
                                                  long timestamp) {
            this.androidImage = androidImage;
            this.orientation = orientation;
            this.outputImageFormat = outputImageFormat;
            this.timestamp = timestamp;
        }
    }

    /**
     * isFrameSkipable decides whether handleMessage may drop this frame when a newer full-image
     * frame is queued. releaseCallback is called on a drop only when it is not null.
     */
    public static class ProcessFullImageDataArgBundle {
        @NonNull
        private final FullImageData data;
        @Nullable
        private final ReleaseCallback releaseCallback;
        @NonNull
        private final OEPImageFormat outputImageFormat;
        private final long timestamp;
        private final boolean isFrameSkipable;

        public ProcessFullImageDataArgBundle(@NonNull FullImageData data,
                                             @Nullable ReleaseCallback releaseCallback,
                                             @Nullable OEPImageFormat outputImageFormat,
                                             long timestamp,
                                             boolean isFrameSkipable) {
            this.data = data;
            this.releaseCallback = releaseCallback;
            this.outputImageFormat = outputImageFormat;
            this.timestamp = timestamp;
            this.isFrameSkipable = isFrameSkipable;
        }
    }
}
