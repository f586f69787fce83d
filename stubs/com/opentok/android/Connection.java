// Stand-in for the OpenTok Android SDK's Connection (see Session): this device's local connection.
package com.opentok.android;

import java.util.UUID;

public class Connection {
    private final String connectionId = UUID.randomUUID().toString();

    Connection() {
    }

    public String getConnectionId() {
        return connectionId;
    }
}
