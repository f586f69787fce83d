package recorder

import config.RecordConfig

import io.flutter.plugin.common.MethodChannel

/**
 * Single-argument callback whose behaviour is selected by [kind].
 *
 * Kinds 1 to 10 and the fallback were copies of library lambdas (LiveData Transformations, Compose
 * lifecycle effects, Navigation, Intercom screens, Coil painter states); they are cut, and those
 * libraries are not in this build.
 */
internal class CallbackAdapter(val session: Any?, val config: Any?, val kind: Int, val result: Any?) :

Function1<Any?, Any?> {
    override operator fun invoke(value: Any?): Any? = when (kind) {
        // Kind 0 starts the session's recorder with the config, then answers the Flutter call with
        // null. The recorder must be non-null, and the reply is sent only if start returns.
        0 -> run {
            (session as RecordingSession).recorder!!.start(config as RecordConfig)
            (result as MethodChannel.Result).success(null)
        }

        else -> Unit
    }
}
