/*
 * Abstract base for auth errors, passing a message and optional cause upward.
 */
package auth

import exceptions.BaseException

abstract class AuthException : BaseException {
    constructor(message: String) : super(message, null)

    constructor(message: String?, cause: Throwable?) : super(message, cause)
}
