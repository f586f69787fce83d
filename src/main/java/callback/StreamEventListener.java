package callback;

import com.opentok.android.Session;
import com.opentok.android.Stream;

/**
 * Receives the multi-peer session's events after the SessionController's state is updated.
 */
public interface StreamEventListener {
    void onSessionConnected(Session session);

    void onSessionDisconnected(Session session);

    void onPublisherStreamCreated(Stream stream);

    void onStreamReceived(Stream stream);

    void onStreamDropped(Stream stream);
}
