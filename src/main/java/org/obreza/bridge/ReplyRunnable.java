/*
 * When run, delivers message as a success to the replier's MethodChannel result; ResultReplier
 * posts it to the main thread.
 */
package org.obreza.bridge;

public final class ReplyRunnable implements Runnable {

    public final ResultReplier replier;
    public final String message;

    public ReplyRunnable(ResultReplier replier, String message) {
        this.replier = replier;
        this.message = message;
    }

    @Override
    public void run() {
        replier.result.success(message);
    }
}
