package model

/**
 * The connect arguments the Dart side last sent for one tokbox view.
 */
class OpenTokConfig {
    var apiKey: String = ""
    var sessionId: String = ""
    var token: String = ""
    var frontCamera: Boolean = true
    var muted: Boolean = false
    var mirror: Boolean = false
    var effect: Boolean = false

    val isValid: Boolean
        get() = apiKey.isNotEmpty() && sessionId.isNotEmpty() && token.isNotEmpty()

    /** Names the empty keys, e.g. "token is empty". */
    val validationMessage: String
        get() = listOf("apiKey" to apiKey, "sessionId" to sessionId, "token" to token)
            .filter { it.second.isEmpty() }
            .joinToString { it.first + " is empty" }
}
