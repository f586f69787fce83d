/*
 * Bundles a method-channel result with its owning holder and the invoked method name, so a later
 * step can reply to that call.
 */
package app.channel;

import io.flutter.plugin.common.MethodChannel;

public final class MethodResultHolder {
    public final ChannelHolder owner;
    public final MethodChannel.Result result;
    public final String method;

    public MethodResultHolder(ChannelHolder owner, MethodChannel.Result result, String method) {
        super();
        this.owner = owner;
        this.result = result;
        this.method = method;
    }
}
