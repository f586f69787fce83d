/*
 * Exception that holds an error message and an optional underlying cause.
 */
package com.fenriro.sdk.ve

class VETaskException : Exception {
    constructor(errorMessage: String, errorCause: Throwable?) : super(errorMessage, errorCause)
}
