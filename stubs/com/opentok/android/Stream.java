// Stand-in for the OpenTok Android SDK's Stream (see Session): a stream this device publishes.
package com.opentok.android;

import java.util.UUID;

public class Stream {
    private final String streamId = UUID.randomUUID().toString();

    Stream() {
    }

    public String getStreamId() {
        return streamId;
    }

    public enum StreamVideoType {
        StreamVideoTypeCamera,
        StreamVideoTypeScreen
    }
}
