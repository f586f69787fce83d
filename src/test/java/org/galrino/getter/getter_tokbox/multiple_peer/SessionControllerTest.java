/*
 * Drives a SessionController and its multi-peer listeners on the main looper: reconnect connects
 * the session, a publisher with MPPublisherListener reports its stream, MPSessionListener
 * subscribes to a received stream, and a disconnect brings a new session. The SessionState fetched
 * once before connecting is checked after each step, so the controller updates that same object.
 */
package org.galrino.getter.getter_tokbox.multiple_peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import callback.StreamEventListener;
import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import control.SessionController;

import java.util.ArrayList;
import java.util.List;

import org.galrino.getter.getter_tokbox.multiple_peer.listener.publisher.MPPublisherListener;
import org.galrino.getter.getter_tokbox.multiple_peer.listener.session.MPSessionListener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The multi-peer listeners keep the SessionController's state and reconnect it after a drop. */
@RunWith(RobolectricTestRunner.class)
public class SessionControllerTest {
    /**
     * Sessions in the order onSessionConnected reported them; the reconnect after a drop adds a
     * second, distinct one.
     */
    private final List<Session> connected = new ArrayList<>();
    private final List<Stream> published = new ArrayList<>();
    /**
     * Only connections and created publisher streams are recorded; the other callbacks do nothing.
     */
    private final StreamEventListener listener = new StreamEventListener() {
        @Override
        public void onSessionConnected(Session session) {
            connected.add(session);
        }

        @Override
        public void onSessionDisconnected(Session session) {
        }

        @Override
        public void onPublisherStreamCreated(Stream stream) {
            published.add(stream);
        }

        @Override
        public void onStreamReceived(Stream stream) {
        }

        @Override
        public void onStreamDropped(Stream stream) {
        }
    };

    @Test
    public void keepsTheStateSubscribesAndReconnectsAfterADrop() {
        Context context = RuntimeEnvironment.getApplication();
        SessionController controller = new SessionController(context, "key", "session-1", "token-1", listener);
        SessionController.SessionState state = controller.getSessionState();
        // reconnect also makes the first connection; the test makes no separate connect call.
        controller.reconnect();
        // Callbacks arrive through the main looper, so it is run before each check.
        ShadowLooper.idleMainLooper();
        assertTrue(state.isConnected());
        assertEquals("session-1", state.getSessionId());

        Session session = connected.get(0);
        Publisher publisher = new Publisher.Builder(context).build();
        publisher.setPublisherListener(new MPPublisherListener(controller, listener));
        session.publish(publisher);
        ShadowLooper.idleMainLooper();
        // The publisher listener copies the new stream's id and the session's connection id into
        // the state.
        assertEquals(published.get(0).getStreamId(), state.getStreamId());
        assertEquals(session.getConnection().getConnectionId(), state.getConnectionId());

        // A stream that reaches the session listener is subscribed to with the subscriber listeners.
        new MPSessionListener(controller, listener).onStreamReceived(session, published.get(0));
        ShadowLooper.idleMainLooper();
        // The subscription shows only in this log tag.
        assertTrue(ShadowLog.getLogsForTag("[---multiple_peer---]").stream()
                .anyMatch(log -> log.msg.equals("MPSubscriberListener onConnected")));

        // Dropping the session makes the listeners connect again: a new Session object is
        // reported, and the state reads connected, not disconnected.
        session.disconnect();
        ShadowLooper.idleMainLooper();
        assertEquals(2, connected.size());
        assertNotSame(session, connected.get(1));
        assertTrue(state.isConnected());
        assertFalse(state.isDisconnected());
    }
}
