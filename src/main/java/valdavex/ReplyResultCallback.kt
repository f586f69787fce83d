package valdavex

import errors.ErrorWrapper
import io.flutter.plugin.common.BasicMessageChannel

/**
 * Answers a deferred SMS-auth message once its outcome is known; [channel] names the request it
 * answers (0 phone hint, 1 SMS retriever, 2 user consent).
 */
class ReplyResultCallback(val reply: BasicMessageChannel.Reply<Any?>, val channel: Int) : (Result<Any?>) -> Unit {
    override fun invoke(result: Result<Any?>) {
        val error = result.exceptionOrNull()
        reply.reply(if (error != null) ErrorWrapper.wrapError(error) else ErrorWrapper.wrapResult(result.getOrNull()))
    }
}
