/*
 * Collects stateless extension helpers: array-slice comparison and printing, hex encoding, bitmap
 * size estimates, future and coroutine completion helpers, and conversions between decoded token
 * claims and UserInfo. Apart from getAllocationSize using bytesPerPixel and unwrapDelegate calling
 * itself, the helpers here do not call each other. toUserInfo keeps the whole non-null claim map,
 * and toClaimsMap later reads "sub" back through getExtraInfo as a non-null String, so it throws
 * when that key is absent.
 */
package app.util2

import android.graphics.Bitmap
import android.os.Build
import app.claims.ClaimKeys
import app.continuation.ContinuationBase
import app.descriptor.ContextDescriptor
import app.descriptor.Descriptor
import app.errors.ClaimDecodeException
import app.job.ExceptionalCompletion
import app.job.JobStates
import app.launch.SuspendCalls
import app.profile.UserInfo
import app.scope.ScopedCoroutine
import app.theme.NavHostTheme
import app.thumbnail.ImageOptions
import app.util.NullableDescriptor
import com.google.common.util.concurrent.ListenableFuture
import com.google.crypto.tink.shaded.protobuf.w0_2
import com.google.gson.Gson
import com.google.gson.internal.bind.JsonTreeReader
import com.google.gson.reflect.TypeToken
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.Future
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

object AppUtils {
    /**
     * endExclusive acts as a count starting at startIndex, not as an end index: with startIndex 2
     * and endExclusive 3, this[2], this[3] and this[4] are compared with other[0..2]. A size
     * mismatch returns false before any element is read.
     */
    fun Array<Any?>.sliceEqualsList(startIndex: Int, endExclusive: Int, other: List<*>): Boolean {
        if (endExclusive != other.size) return false

        for (i in 0..<endExclusive) {
            if (this[startIndex + i] != other[i]) {
                return false
            }
        }
        return true
    }

    fun Array<Any?>.sliceToString(startIndex: Int, endExclusive: Int, collection: Collection<*>): String {

        // The capacity covers the two brackets plus about three characters per element.
        val sb: StringBuilder = StringBuilder(2 + 3 * endExclusive)

        sb.append("[")

        for (i in 0..<endExclusive) {
            if (i > 0) {
                sb.append(", ")
            }
            val element = this[startIndex + i]
            // Checks identity, not equality, so a collection that contains itself prints a marker
            // instead of its own string form.
            if (element === collection) {
                sb.append("(this Collection)")
            } else {
                sb.append(element)
            }
        }

        sb.append("]")
        return sb.toString()
    }

    fun <V : Any?> ListenableFuture<V>.addCallback(
        callback: com.google.common.util.concurrent.t_2<V>,
        executor: Executor,
    ) {
        // The listener is run on the given executor, not on the thread that completes the future.
        addListener(com.google.common.util.concurrent.u_2(this, callback, 0), executor)
    }


    fun Map<*, com.auth0.android.jwt.a_2>.toUserInfo(): UserInfo {
        // Each claim's JSON tree is decoded by Gson into plain objects. JSON null becomes Kotlin
        // null and is then dropped by filterValues, so the map passed to UserInfo holds no null
        // values.
        val claims = mapValues { (_, claim) ->
            val value = claim.a
            try {
                if (value.isJsonNull) {
                    null
                } else {
                    Gson().fromJson(JsonTreeReader(value), TypeToken.get(Any::class.java))
                }
            } catch (e: com.google.gson.t_2) {
                // Gson's parse failure is wrapped so that callers only see the claim-specific
                // exception.
                throw ClaimDecodeException("Failed to decode claim as Object", e)
            }
        }.filterValues { it != null }
        val emailVerifiedClaim = claims["email_verified"]
        // The claim may arrive as text. String.toBoolean is true only for "true" in any letter
        // case, so "yes" gives false. Any value that is neither a String nor a Boolean makes the
        // cast below throw.
        val emailVerified = if (emailVerifiedClaim is String) {
            emailVerifiedClaim.toBoolean()
        } else {
            claims["email_verified"] as Boolean?
        }
        // Only type-checked; the subject stays available through the extra info map.
        val userId = claims["sub"] as String?
        val name = claims["name"] as String?
        val givenName = claims["given_name"] as String?
        val familyName = claims["family_name"] as String?
        val nickname = claims["nickname"] as String?
        val pictureURL = claims["picture"] as String?
        val email = claims["email"] as String?
        return UserInfo(
            name,
            nickname,
            pictureURL,
            email,
            emailVerified,
            familyName,
            emptyList(),
            claims,
            emptyMap(),
            emptyMap(),
            givenName
        )
    }

    /**
     * Uppercase and lowercase digits are both accepted. For example, "0aFF" gives 0x0a = 10 and
     * 16*15+15 = 255, which becomes the byte -1.
     */
    fun String.hexToBytes(): ByteArray {
        require(length % 2 == 0) { "Expected a string of even length" }
        val expectedSize = length / 2
        val output = ByteArray(expectedSize) { 0.toByte() }

        for (i in 0..<expectedSize) {
            val firstNibble = Character.digit(this[2 * i], 16)
            val secondNibble = Character.digit(this[2 * i + 1], 16)

            // Character.digit returns -1 for any character that is not a base-16 digit, which
            // rejects input such as "zz".
            require(firstNibble != -1 && secondNibble != -1) { "input is not hexadecimal" }

            output[i] = (16 * firstNibble + secondNibble).toByte()
        }
        return output
    }

    private const val HEXES = "0123456789abcdef"

    fun ByteArray.bytesToHex(): String {
        val hex = StringBuilder(size * 2)
        for (b in this) {
            // Masking turns the signed byte into 0..255. For example, -1 becomes 255, which is
            // written as "ff", so the output is always lowercase with two characters per byte.
            val i = b.toInt() and 0xFF
            hex.append(HEXES[i / 16]).append(HEXES[i % 16])
        }
        return hex.toString()
    }

    fun Map<*, *>.toImageOptions(): ImageOptions {
        // All five keys must be present and hold Int values, otherwise the casts throw. A format
        // of 0 selects JPEG and every other value selects PNG.
        val width = this["width"] as Int
        val height = this["height"] as Int
        val format = this["format"] as Int
        val quality = this["quality"] as Int
        val frame = (this["frame"] as Int).toLong()
        val compressFormat: Bitmap.CompressFormat = if (format == 0) {
            Bitmap.CompressFormat.JPEG
        } else {
            Bitmap.CompressFormat.PNG
        }
        return ImageOptions(width, height, compressFormat, quality, frame)
    }

    fun Bitmap.getAllocationSize(): Int {
        // A recycled bitmap is rejected with an IllegalStateException before any size is read.
        check(!isRecycled) { "Cannot obtain size for recycled bitmap: $this [${width} x ${height}] + $config" }
        try {
            return allocationByteCount
        } catch (ignored: Exception) {
            // Fall back to an estimate from the dimensions and the pixel format.
        }
        // Estimates the size from the dimensions. For example, a 100x50 ARGB_8888 bitmap gives
        // 100*50*4 = 20000 bytes.
        return width * height * config.bytesPerPixel()
    }


    /**
     * A null config, or any config not listed, counts as 4 bytes. RGBA_F16 is compared only on API
     * 26 and above, where that constant exists.
     */
    private fun Bitmap.Config?.bytesPerPixel(): Int {
        return when (this) {
            Bitmap.Config.ALPHA_8 -> 1
            Bitmap.Config.RGB_565, Bitmap.Config.ARGB_4444 -> 2
            else -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && this == Bitmap.Config.RGBA_F16) {
                8
            } else {
                4
            }
        }
    }

    /**
     * Follows the chain of NullableDescriptor wrappers until it reaches a ContextDescriptor and
     * returns that descriptor's theme. Any other descriptor type ends the search with null.
     */
    fun Descriptor.unwrapDelegate(): NavHostTheme? {
        return when (this) {
            is ContextDescriptor -> this.theme
            is NullableDescriptor -> this.original.unwrapDelegate()
            else -> null
        }
    }

    @Throws(ExecutionException::class)
    fun <V : Any?> Future<V>.getUninterruptibly(): V {
        // The future must already be done, so get() returns without waiting. A pending future
        // fails here instead of blocking.
        if (!isDone) {
            throw java.lang.IllegalStateException(w0_2.e("Future was expected to be done: %s", this))
        }
        var interrupted = false
        try {
            while (true) {
                try {
                    return get()
                } catch (e: InterruptedException) {
                    // An interrupt is remembered and the loop retries get(). The finally block
                    // then restores the thread's interrupt flag, so callers still see it. An
                    // ExecutionException still propagates.
                    interrupted = true
                }
            }
        } finally {
            if (interrupted) Thread.currentThread().interrupt()
        }
    }

    /**
     * Folds the high 32 bits into the low 32 bits. For example, 0x1_00000001 gives 1 xor 1 = 0.
     */
    fun Long.hashLong(): Int = (this xor (this ushr 32)).toInt()


    fun <T> T?.fromNullable(): com.google.common.util.concurrent.w_2<*> {
        // A null receiver maps to the shared constant instead of a new wrapper.
        return if (this == null)
            com.google.common.util.concurrent.w_2.c
        else
            com.google.common.util.concurrent.w_2(this)
    }

    fun Bitmap.Config?.isHardwareConfig(): Boolean {
        // Below API 26 this returns false without touching the HARDWARE constant.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && this == Bitmap.Config.HARDWARE
    }

    /**
     * The factory runs only when the receiver is null, and it may itself return null. A null
     * factory fails at !! inside the try block, so that failure also surfaces as the wrapping
     * RuntimeException.
     */
    fun <T> T?.getOrCreate(factory: Callable<T?>?): T? {
        if (this != null) {
            return this
        }
        return try {
            factory!!.call()
        } catch (e: Exception) {
            throw RuntimeException("lazyGet: factory threw an exception", e)
        }
    }

    fun maxOf(vararg values: Long): Long {
        // An empty argument list is rejected before the scan starts at the first element.
        Checks.checkArgument(values.isNotEmpty())
        var max = values[0]
        for (i in 1..<values.size) {
            if (values[i] > max) {
                max = values[i]
            }
        }
        return max
    }

    fun minOf(vararg values: Long): Long {
        Checks.checkArgument(values.isNotEmpty())
        var min = values[0]
        for (i in 1..<values.size) {
            if (values[i] < min) {
                min = values[i]
            }
        }
        return min
    }

    fun <T> Array<T?>.nullOutRange(fromIndex: Int, toIndex: Int) {
        // fromIndex is inclusive and toIndex is exclusive. When fromIndex >= toIndex, nothing is
        // changed.
        for (i in fromIndex..<toIndex)
            this[i] = null
    }

    @Suppress("UNCHECKED_CAST")
    fun invokeAndComplete(
        coroutine: ScopedCoroutine,
        receiver: ScopedCoroutine,
        function: Function2<*, *, *>
    ): Any? {
        // A failure of the block becomes an exceptional completion state.
        val result: Any? = try {
            // Lambdas that are not ContinuationBase instances go through
            // SuspendCalls.invokeWrapped. Continuation-based lambdas are invoked directly with the
            // receiver and the coroutine as their completion.
            if (function !is ContinuationBase) {
                SuspendCalls.invokeWrapped(function, receiver, coroutine)
            } else {
                (function as Function2<Any?, Any?, Any?>).invoke(receiver, coroutine)
            }
        } catch (e: Throwable) {
            ExceptionalCompletion(e, false)
        }
        // When the block suspends, the coroutine finishes later. Otherwise completeOnce records
        // the result. If the job still waits for its children, the caller also gets
        // COROUTINE_SUSPENDED. An exceptional state rethrows its cause, and any other state is
        // unboxed to its value.
        if (result !== COROUTINE_SUSPENDED) {
            val state = coroutine.completeOnce(result)
            if (state !== JobStates.WAITING_FOR_CHILDREN) {
                if (state is ExceptionalCompletion) {
                    throw state.cause
                }
                return JobStates.unboxState(state)
            }
        }
        return COROUTINE_SUSPENDED
    }


    fun UserInfo.toClaimsMap(): Map<String, Any?> {
        // The subject is required: a missing or non-String "sub" entry makes this cast throw.
        val sub = getExtraInfo()["sub"] as String
        return mapOf(
            "sub" to sub,
            "name" to name,
            "given_name" to givenName,
            "family_name" to familyName,
            "middle_name" to getExtraInfo()["middle_name"] as String?,
            "nickname" to nickname,
            "preferred_username" to getExtraInfo()["preferred_username"] as String?,
            "profile" to getExtraInfo()["profile"] as String?,
            "picture" to pictureURL,
            "website" to getExtraInfo()["website"] as String?,
            "email" to email,
            "email_verified" to emailVerified,
            "gender" to getExtraInfo()["gender"] as String?,
            "birthdate" to getExtraInfo()["birthdate"] as String?,
            "zoneinfo" to getExtraInfo()["zoneinfo"] as String?,
            "locale" to getExtraInfo()["locale"] as String?,
            "phone_number" to getExtraInfo()["phone_number"] as String?,
            "phone_number_verified" to getExtraInfo()["phone_number_verified"] as Boolean?,
            "address" to getExtraInfo()["address"] as Map<*, *>?,
            "updated_at" to getExtraInfo()["updated_at"] as String?,
            // Everything not covered by the two key sets is passed on as custom claims.
            "custom_claims" to getExtraInfo()
                .filterKeys { !ClaimKeys.reservedKeys.contains(it) }
                .filterKeys { !ClaimKeys.ignoredKeys.contains(it) }
        )
    }
}
