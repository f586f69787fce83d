package com.fenriro.sdk.core.ext

import java.net.MalformedURLException
import java.net.URL
import java.util.regex.Pattern

private val hostPattern: Pattern = Pattern.compile("^[a-zA-Z0-9.-]+$")
private val pathPattern: Pattern = Pattern.compile("^[a-zA-Z0-9-._~/]+$")

/**
 * @return null if String is not a valid webUrl, otherwise returns normalized form of text (removed schema and any prefixes)
 * E.g.
 *  "http://www.example.com" ==> example.com
 *  "https://www.amazon.com/dblook/search/contact" ==> amazon.com
 *  "Something.here" ==> null
 */
fun String.extractTextLink(): String? {
    return try {
        val url = URL(this.trim())
        val host = url.host
        val path = url.path
        val protocol = url.protocol

        // Any protocol starting with "http" passes. The query string is not part of the path, so
        // it is not checked.
        if (protocol != null && protocol.startsWith("http") && isValidHost(host) && isValidPath(path))
            host.removePrefix("www.").ifEmpty { null }
        else null
    } catch (ignored: MalformedURLException) {
        null
    }
}

private fun isValidHost(host: String): Boolean = hostPattern.matcher(host).matches()

private fun isValidPath(path: String): Boolean =
    if (path.isNotBlank()) pathPattern.matcher(path).matches() else true
