/*
 * Wraps a MethodChannel result and sends each reply as a success by posting a ReplyRunnable to
 * BridgeCallHandler.mainHandler, so initChannel must have run first.
 */
package org.obreza.bridge;

import io.flutter.plugin.common.MethodChannel;

public final class ResultReplier {

    public final MethodChannel.Result result;

    public ResultReplier(MethodChannel.Result result) {
        this.result = result;
    }

    public void reply(String message) {
        BridgeCallHandler.mainHandler.post(new ReplyRunnable(this, message));
    }
}
