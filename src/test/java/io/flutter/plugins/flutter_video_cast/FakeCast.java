/*
 * Robolectric shadows that replace the cast framework's CastContext, SessionManager, Session,
 * CastSession and RemoteMediaClient, sharing state through static fields.
 * getSharedInstance(Context) builds the context once from the manifest's OptionsProvider and makes
 * the session manager with it. That call must come before getMergedSelector and getSessionManager
 * return anything useful. The shadows capture the app's listeners so a test can fire cast state
 * and session events. Every session hands out one receiver media client, which records commands in
 * calls and reports playback from the receiver fields. Tests set these fields themselves: nothing
 * here resets calls or the receiver flags.
 */
package io.flutter.plugins.flutter_video_cast;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.mediarouter.media.MediaRouteSelector;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaError;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in, in tests, for the part of the cast framework that runs in Play services and on the
 * receiver (no device here). The shared CastContext is made as the framework makes it, with the
 * OptionsProvider the manifest names; its session manager, a session and the receiver's media
 * client record what the app asks of them, and a test delivers the cast state and session events
 * the framework would.
 */
public final class FakeCast {
    /**
     * Commands in the order the app made them, with arguments inlined, such as
     * "endCurrentSession(true)" or "startSession(route-7)". Tests clear it at their start.
     */
    public static final List<String> calls = new ArrayList<>();
    /**
     * Set on the first getSharedInstance(Context). It supplies the receiver id for
     * getMergedSelector.
     */
    public static CastOptions options;
    /**
     * Only the most recent listener is kept. A test calls onCastStateChanged on it to simulate a
     * device connecting or leaving.
     */
    public static CastStateListener castStateListener;
    /**
     * Set by addSessionManagerListener and reset to null by removeSessionManagerListener, so null
     * means the app has detached.
     */
    public static SessionManagerListener<CastSession> sessionListener;
    /**
     * The last load request. getMediaInfo reads its content id, so calling getMediaInfo before any
     * load throws NullPointerException.
     */
    public static MediaLoadRequestData loaded;
    /**
     * Drives isPlaying, isPaused and getPlayerState together, so the three always agree.
     */
    public static boolean receiverPlaying;
    /** False: the receiver's media carries no track list. */
    public static boolean receiverHasTracks = true;
    /**
     * Returned as the receiver's approximate stream position in milliseconds.
     */
    public static long receiverPosition;
    private static CastContext castContext;
    private static SessionManager sessionManager;
    private static RemoteMediaClient receiver;

    /** A started session whose media client is the receiver. */
    public static CastSession session() {
        return ReflectionHelpers.callConstructor(CastSession.class,
                ClassParameter.from(Context.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(String.class, null), ClassParameter.from(CastOptions.class, null),
                ClassParameter.from(com.google.android.gms.internal.cast.zzbf.class, null),
                ClassParameter.from(com.google.android.gms.cast.framework.media.internal.zzu.class, null));
    }

    @Implements(CastContext.class)
    public static class ShadowCastContext {
        /**
         * Empty, so the framework constructor body never runs and the reflective calls below can
         * pass null dependencies.
         */
        @Implementation
        protected void __constructor__(Context context, CastOptions castOptions, List<?> sessionProviders,
                com.google.android.gms.internal.cast.zzbf mediaRouter, com.google.android.gms.cast.internal.zzn castApi) {
        }

        /**
         * The first call reads the OptionsProvider class name from the application meta-data,
         * instantiates it with its no-argument constructor and asks it for the options. It then
         * builds the context and session manager once. Later calls return the same context.
         */
        @Implementation
        protected static CastContext getSharedInstance(Context context) throws Exception {
            if (castContext == null) {
                String provider = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                        .metaData.getString(CastContext.OPTIONS_PROVIDER_CLASS_NAME_KEY);
                options = ((OptionsProvider) Class.forName(provider).getDeclaredConstructor().newInstance())
                        .getCastOptions(context);
                castContext = ReflectionHelpers.callConstructor(CastContext.class,
                        ClassParameter.from(Context.class, context), ClassParameter.from(CastOptions.class, options),
                        ClassParameter.from(List.class, null),
                        ClassParameter.from(com.google.android.gms.internal.cast.zzbf.class, null),
                        ClassParameter.from(com.google.android.gms.cast.internal.zzn.class, null));
                sessionManager = ReflectionHelpers.callConstructor(SessionManager.class,
                        ClassParameter.from(com.google.android.gms.cast.framework.zzay.class, null),
                        ClassParameter.from(Context.class, context));
            }
            return castContext;
        }

        /**
         * Returns null until getSharedInstance(Context) has run.
         */
        @Implementation
        protected static CastContext getSharedInstance() {
            return castContext;
        }

        @Implementation
        protected SessionManager getSessionManager() {
            return sessionManager;
        }

        @Implementation
        protected void addCastStateListener(CastStateListener listener) {
            castStateListener = listener;
        }

        /**
         * Builds the selector from the options' receiver application id, so it depends on
         * getSharedInstance(Context) having set options.
         */
        @Implementation
        protected MediaRouteSelector getMergedSelector() {
            return new MediaRouteSelector.Builder()
                    .addControlCategory(CastMediaControlIntent.categoryForCast(options.getReceiverApplicationId()))
                    .build();
        }
    }

    @Implements(SessionManager.class)
    public static class ShadowSessionManager {
        @Implementation
        protected void __constructor__(com.google.android.gms.cast.framework.zzay binder, Context context) {
        }

        @Implementation
        @SuppressWarnings("unchecked")
        protected <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
            // The session type argument is ignored: whatever listener is added is kept as the cast
            // session listener, replacing any earlier one.
            sessionListener = (SessionManagerListener<CastSession>) listener;
        }

        @Implementation
        protected <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
            // Clears the listener whichever listener is passed, and logs the removal.
            calls.add("removeSessionManagerListener");
            sessionListener = null;
        }

        @Implementation
        protected void endCurrentSession(boolean stopCasting) {
            calls.add("endCurrentSession(" + stopCasting + ")");
        }

        @Implementation
        protected void startSession(Intent intent) {
            // Logs the route id from the intent extra. A missing extra is logged as
            // "startSession(null)".
            calls.add("startSession(" + intent.getStringExtra("CAST_INTENT_TO_CAST_ROUTE_ID_KEY") + ")");
        }
    }

    @Implements(Session.class)
    public static class ShadowSession {
        @Implementation
        protected void __constructor__(Context context, String category, String sessionId) {
        }
    }

    @Implements(CastSession.class)
    public static class ShadowCastSession extends ShadowSession {
        @Implementation
        protected void __constructor__(Context context, String category, String sessionId, CastOptions castOptions,
                com.google.android.gms.internal.cast.zzbf mediaRouter,
                com.google.android.gms.cast.framework.media.internal.zzu mediaSession) {
        }

        /**
         * Created lazily once and shared across all sessions, so a later session sees the same
         * receiver state.
         */
        @Implementation
        protected RemoteMediaClient getRemoteMediaClient() {
            if (receiver == null) {
                receiver = ReflectionHelpers.callConstructor(RemoteMediaClient.class,
                        ClassParameter.from(com.google.android.gms.cast.internal.zzar.class, null));
            }
            return receiver;
        }
    }

    /** The receiver: it takes the load and the commands, and reports a subtitle track "en". */
    @Implements(RemoteMediaClient.class)
    public static class ShadowRemoteMediaClient {
        @Implementation
        protected void __constructor__(com.google.android.gms.cast.internal.zzar channel) {
        }

        /**
         * Records the request and completes at once with a success status and no media error.
         */
        @Implementation
        protected PendingResult<RemoteMediaClient.MediaChannelResult> load(MediaLoadRequestData request) {
            loaded = request;
            return PendingResults.immediatePendingResult(new RemoteMediaClient.MediaChannelResult() {
                @Override
                public Status getStatus() {
                    return Status.RESULT_SUCCESS;
                }

                @Override
                public MediaError getMediaError() {
                    return null;
                }

                @Override
                public JSONObject getCustomData() {
                    return null;
                }
            });
        }

        /**
         * Rebuilds media info from the loaded content id, with one text track (id 1, language
         * "en") or no track list when receiverHasTracks is false.
         */
        @Implementation
        protected MediaInfo getMediaInfo() {
            MediaTrack english = new MediaTrack.Builder(1, MediaTrack.TYPE_TEXT).setLanguage("en").build();
            return new MediaInfo.Builder(loaded.getMediaInfo().getContentId())
                    .setMediaTracks(receiverHasTracks ? Collections.singletonList(english) : null).build();
        }

        @Implementation
        protected boolean isPaused() {
            return !receiverPlaying;
        }

        /**
         * Logged only. The null return means no result is delivered to a caller.
         */
        @Implementation
        protected PendingResult<RemoteMediaClient.MediaChannelResult> stop() {
            calls.add("stop");
            return null;
        }

        @Implementation
        protected PendingResult<RemoteMediaClient.MediaChannelResult> pause() {
            calls.add("pause");
            return null;
        }

        @Implementation
        protected PendingResult<RemoteMediaClient.MediaChannelResult> setTextTrackStyle(TextTrackStyle style) {
            // The scale goes into the log as Java prints a float, for example
            // "setTextTrackStyle(0.6333333)".
            calls.add("setTextTrackStyle(" + style.getFontScale() + ")");
            return null;
        }

        @Implementation
        protected boolean isPlaying() {
            return receiverPlaying;
        }

        @Implementation
        protected int getPlayerState() {
            // Only two states are reported: playing when receiverPlaying is set, otherwise paused.
            return receiverPlaying ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
        }

        @Implementation
        protected long getApproximateStreamPosition() {
            return receiverPosition;
        }
    }
}
