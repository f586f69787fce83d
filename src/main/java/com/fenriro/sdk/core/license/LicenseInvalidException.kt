/*
 * Exception type that carries a message describing an invalid license.
 */
package com.fenriro.sdk.core.license

class LicenseInvalidException(message: String) : Exception(message)
