/*
 * Adapts a channel reply to Messages.Result<Void>. error replies with Messages.wrapError(error),
 * and success replies with the wrapped list.
 */
package io.flutter.plugins.g_videoplayer;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.ArrayList;

class WrappedResult implements Messages.Result<Void> {
  final ArrayList wrapped;
  final BasicMessageChannel.Reply reply;

  public WrappedResult(ArrayList wrapped, BasicMessageChannel.Reply reply) {
    this.wrapped = wrapped;
    this.reply = reply;
  }

  @Override
  public void error(Throwable error) {
    ArrayList wrappedError = Messages.wrapError(error);
    reply.reply(wrappedError);
  }

  @Override
  public void success(Void result) {
    // Inserts null at index 0, the result slot, ahead of any existing entries.
    wrapped.add(0, null);
    reply.reply(wrapped);
  }
}
