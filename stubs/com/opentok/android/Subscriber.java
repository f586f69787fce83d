// Stand-in for the OpenTok Android SDK's Subscriber (see SubscriberKit).
package com.opentok.android;

import android.content.Context;

/**
 * The builder keeps only the stream, and its context goes unused.
 */
public class Subscriber extends SubscriberKit {
    Subscriber(Stream stream) {
        super(stream);
    }

    public static class Builder {
        private final Stream stream;

        public Builder(Context context, Stream stream) {
            this.stream = stream;
        }

        public Subscriber build() {
            return new Subscriber(stream);
        }
    }
}
