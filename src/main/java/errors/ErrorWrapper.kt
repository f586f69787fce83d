package errors

import android.util.Log

/** The reply forms of the SMS-auth message channels: a one-item list, or code, message and details. */
object ErrorWrapper {
    @JvmStatic
    fun wrapResult(result: Any?): List<Any?> = listOf(result)

    @JvmStatic
    fun wrapError(exception: Throwable): List<Any?> =
        listOf(exception.javaClass.simpleName, exception.toString(), "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}")
}
