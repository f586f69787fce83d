/*
 * Sends one float to the owner's event sink when run, and drops it silently if no sink is set.
 */
package app.channel;

import io.flutter.plugin.common.EventChannel;

public final class SuccessEventRunnable implements Runnable {
    public final ChannelHolder owner;
    public final float value;

    public SuccessEventRunnable(ChannelHolder owner, float value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void run() {
        // The sink is read when the task runs, not when it is built, so a sink set or cleared
        // after posting decides the outcome.
        EventChannel.EventSink sink = owner.sink;

        if (sink != null) {
            sink.success(value);
        }
    }
}
