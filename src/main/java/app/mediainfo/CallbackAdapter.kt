/*
 * Wraps a function reference as a one-argument callback whose invoke passes its argument to a
 * handler chosen by kind.
 */
package app.mediainfo

import app.dispatch2.CallbackHelper
import app.errors.ThrowableHandler
import kotlin.jvm.internal.FunctionReferenceImpl

class CallbackAdapter(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    private val kind: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        // Kinds 0 and 1 ignore the receiver; any other kind casts the receiver to ThrowableHandler
        // and the argument to Throwable.
        when (kind) {
            0 -> CallbackHelper.handle(p1)
            1 -> CallbackHelper.accept(p1)
            else -> (receiver as ThrowableHandler).handle(p1 as Throwable)
        }
    }
}
