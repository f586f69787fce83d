package callback;

import com.opentok.android.Connection;
import com.opentok.android.OpentokError;
import com.opentok.android.Session;
import com.opentok.android.Stream;

/**
 * Receives the session, connection and stream events of one tokbox view from its listeners.
 */
public interface GetterTokboxCallback {
    void onConnected(Session session);

    void onDisconnected(Session session);

    void onError(OpentokError error);

    void onStreamCreated(Stream stream);

    void onStreamDestroyed(Stream stream);

    void onStreamReceived(Stream stream);

    void onConnectionCreated(Connection connection);

    void onConnectionDestroyed();

    void onReconnecting(Session session);

    void onReconnected(Session session);
}
