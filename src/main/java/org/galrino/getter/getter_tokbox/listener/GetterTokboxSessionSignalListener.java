/*
 * Logs each signal received on the session with its type and data payload. The sending connection
 * is not used, and nothing else happens.
 */
package org.galrino.getter.getter_tokbox.listener;

import android.util.Log;

import com.opentok.android.Connection;
import com.opentok.android.Session;

/**
 * Event listener for session signaling events
 */
public final class GetterTokboxSessionSignalListener implements Session.SignalListener {

    @Override
    public void onSignalReceived(Session session, String type, String data, Connection connection) {

        Log.i(">>>>>getter_tokbox", "GetterTokboxSessionSignalListener onSignalReceived: type: " + type +
                ", data: " + data);

    }
}
