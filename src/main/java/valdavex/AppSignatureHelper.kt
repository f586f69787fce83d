package valdavex

import android.content.Context
import android.content.ContextWrapper
import android.util.Base64
import android.util.Log
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Helper for computing the application hash.
 *
 * @param context The context.
 */
class AppSignatureHelper(context: Context) : ContextWrapper(context) {
    companion object {
        /**
         * Creates an 11-character hash string from the package name and signature.
         *
         * @param packageName Application package name.
         * @param signature Application signature.
         * @return Hash as String; appHash; otherwise null.
         */
        @JvmStatic
        fun createHash(packageName: String?, signature: String?): String? {
            // Package name and signature are joined by one space; a null becomes the text "null".
            val appInfo = "$packageName $signature"
            return try {
                // Returns null only if SHA-256 is unavailable.
                val messageDigest = MessageDigest.getInstance("SHA-256")
                messageDigest.update(appInfo.toByteArray(StandardCharsets.UTF_8))
                var hashSignature: ByteArray = messageDigest.digest()

                // truncated into NUM_HASHED_BYTES
                hashSignature = hashSignature.copyOfRange(0, NUM_HASHED_BYTES)
                // encode into Base64
                var base64Hash: String =
                        Base64.encodeToString(hashSignature, Base64.NO_PADDING or Base64.NO_WRAP)
                // The 9 kept bytes encode to exactly 12 Base64 characters; keeping 11 gives the
                // fixed hash length.
                base64Hash = base64Hash.substring(0, NUM_BASE64_CHAR)
                base64Hash
            } catch (e: NoSuchAlgorithmException) {
                Log.e("a", "hash:NoSuchAlgorithm", e)
                null
            }
        }

        private const val NUM_HASHED_BYTES = 9
        private const val NUM_BASE64_CHAR = 11
    }
}
