package io.flutter.plugins.g_videoplayer;

import io.flutter.plugin.common.EventChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * A player's event sink. Events sent before Dart listens are kept and handed on, in order, once a
 * delegate is set; while it is set they go straight through.
 */
public final class QueuingEventSink {
    private EventChannel.EventSink delegate;
    private final List<Object[]> queue = new ArrayList<>();

    public void setDelegate(EventChannel.EventSink delegate) {
        this.delegate = delegate;
        flush();
    }

    public void success(Object event) {
        queue.add(new Object[] {event});
        flush();
    }

    public void error(String code, String message, Object details) {
        queue.add(new Object[] {code, message, details});
        flush();
    }

    private void flush() {
        if (delegate == null) {
            return;
        }
        for (Object[] entry : queue) {
            if (entry.length == 1) {
                delegate.success(entry[0]);
            } else {
                delegate.error((String) entry[0], (String) entry[1], entry[2]);
            }
        }
        queue.clear();
    }
}
