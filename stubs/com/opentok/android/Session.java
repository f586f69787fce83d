// Stand-in for the OpenTok (Vonage Video) Android SDK's Session; the registry serves only 2.15.3,
// which lacks members the app calls. It connects to nothing: connect reports onConnected (or onError
// for an empty token), publish and unpublish report the publisher's stream created and destroyed,
// subscribe reports the subscriber connected, disconnect reports onDisconnected. No other peer ever
// joins, so connection, mute, signal, reconnection and stream-property events never come. Events
// arrive on the main thread after the call, as the SDK delivers them.
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Only the session listener is kept, and the connection, mute, reconnection, stream-properties and
 * signal setters drop theirs. onPause, onResume and unsubscribe do nothing, whereas the SDK pauses
 * and resumes video and stops a subscriber's stream.
 */
public class Session {
    final Handler main = new Handler(Looper.getMainLooper());
    private final String sessionId;
    private Connection connection;
    private SessionListener sessionListener;

    Session(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Connection getConnection() {
        return connection;
    }

    public void setSessionListener(SessionListener listener) {
        sessionListener = listener;
    }

    public void setConnectionListener(ConnectionListener listener) {
    }

    public void setMuteListener(MuteListener listener) {
    }

    public void setReconnectionListener(ReconnectionListener listener) {
    }

    public void setStreamPropertiesListener(StreamPropertiesListener listener) {
    }

    public void setSignalListener(SignalListener listener) {
    }

    public void connect(String token) {
        main.post(() -> {
            if (sessionListener == null) {
                return;
            }
            // Only a null or empty token fails here. The SDK checks the token with its server, so
            // it also fails on a wrong one.
            if (token == null || token.isEmpty()) {
                sessionListener.onError(this, new OpentokError("Invalid token"));
                return;
            }
            connection = new Connection();
            sessionListener.onConnected(this);
        });
    }

    public void publish(PublisherKit publisher) {
        publisher.session = this;
        main.post(publisher::streamCreated);
    }

    public void unpublish(PublisherKit publisher) {
        if (publisher != null) {
            main.post(publisher::streamDestroyed);
        }
    }

    public void subscribe(SubscriberKit subscriber) {
        main.post(() -> {
            if (subscriber.subscriberListener != null) {
                subscriber.subscriberListener.onConnected(subscriber);
            }
        });
    }

    public void unsubscribe(SubscriberKit subscriber) {
    }

    public void disconnect() {
        main.post(() -> {
            if (sessionListener != null) {
                sessionListener.onDisconnected(this);
            }
        });
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public static class Builder {
        private final String sessionId;

        /**
         * The context and API key are ignored, as are the options passed to sessionOptions. The
         * SDK needs the key to connect.
         */
        public Builder(Context context, String apiKey, String sessionId) {
            this.sessionId = sessionId;
        }

        public Builder sessionOptions(SessionOptions options) {
            return this;
        }

        public Session build() {
            return new Session(sessionId);
        }
    }

    public static class SessionOptions {
        public boolean useTextureViews() {
            return false;
        }
    }

    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError error);
    }

    public interface ConnectionListener {
        void onConnectionCreated(Session session, Connection connection);

        void onConnectionDestroyed(Session session, Connection connection);
    }

    public interface MuteListener {
        void onMuteForced(Session session, MuteForcedInfo info);
    }

    public interface ReconnectionListener {
        void onReconnecting(Session session);

        void onReconnected(Session session);
    }

    public interface SignalListener {
        void onSignalReceived(Session session, String type, String data, Connection connection);
    }

    public interface StreamPropertiesListener {
        void onStreamHasAudioChanged(Session session, Stream stream, boolean hasAudio);

        void onStreamHasVideoChanged(Session session, Stream stream, boolean hasVideo);

        void onStreamVideoDimensionsChanged(Session session, Stream stream, int width, int height);

        void onStreamVideoTypeChanged(Session session, Stream stream, Stream.StreamVideoType videoType);
    }
}
