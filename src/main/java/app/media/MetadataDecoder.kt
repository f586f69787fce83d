package app.media

import util.IntFormatter
import errors.NotSupportedError
import T3.e
import A2.c
import g3.a_2
import broadcast.UnresolvedIntentException
import encoding.HexDigits

import android.content.Context
import android.content.Intent
import android.media.MediaCodec
import android.util.Log

import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.gms.common.api.k

import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Collections
import java.util.Locale

abstract class MetadataDecoder {
    /**
     * Decodes and returns the [Metadata] held in `inputBuffer`.
     *
     * @param buffer The input that holds `inputBuffer`.
     * @param inputBuffer The input's data, positioned at its start.
     * @return The decoded [Metadata], or null.
     */
    abstract fun decodeBuffer(buffer: c, inputBuffer: ByteBuffer): Metadata?

    companion object {
        const val NO_FLAGS = 0

        /**
         * Converts an sRGB color to a linear RGB color.
         *
         * @param srgbValue The value to be converted
         * @return The converted value
         */
        @JvmStatic
        fun srgbToLinear(srgbValue: Float): Float {
            // Standard sRGB decoding: below 0.04045 the curve is linear, above it a 2.4 power. For
            // example, 0.5 maps to about 0.214.
            return if (srgbValue <= 0.04045f) srgbValue / 12.92f else Math.pow(((srgbValue + 0.055f) / 1.055f).toDouble(), 2.4000000953674316).toFloat()
        }

        /**
         * Converts a linear RGB color to sRGB color.
         *
         * @param linearValue The value to be converted
         * @return The converted value
         */
        @JvmStatic
        fun linearToSrgb(linearValue: Float): Float {
            // Inverse of srgbToLinear, where 0.41666 is 1/2.4. For example, 0.214 maps back to
            // about 0.5.
            return if (linearValue <= 0.0031308f) linearValue * 12.92f else (Math.pow(linearValue.toDouble(), 0.4166666567325592) * 1.0549999475479126 - 0.054999999701976776).toFloat()
        }

        /**
         * Interpolates between colors. The color components are component-wise converted
         * to linear color space prior to interpolation.
         *
         * @param fraction The fraction between the two colors, if 0 then the first color is
         * returned, if 1 then the second color is.
         * @param rgba1 The first color, in ARGB, where alpha is the most significant byte.
         * @param rgba2 The second color, in ARGB, where alpha is the most significant byte.
         * @return The interpolated color, in ARGB, where alpha is the most significant byte.
         */
        @JvmStatic
        fun blendColors(fraction: Float, rgba1: Int, rgba2: Int): Int {
            // Equal colors are returned bit for bit, whatever the fraction, without a round trip
            // through linear space.
            if (rgba1 == rgba2) {
                return rgba1
            }
            val alpha1 = (rgba1 shr 24 and 0xFF) / 255.0f
            val sR1 = srgbToLinear((rgba1 shr 16 and 0xFF) / 255.0f)
            val sG1 = srgbToLinear((rgba1 shr 8 and 0xFF) / 255.0f)
            val sB1 = srgbToLinear((rgba1 shr 0 and 0xFF) / 255.0f)
            val sR2 = srgbToLinear((rgba2 shr 16 and 0xFF) / 255.0f)
            val sG2 = srgbToLinear((rgba2 shr 8 and 0xFF) / 255.0f)
            val sB2 = srgbToLinear((rgba2 shr 0 and 0xFF) / 255.0f)
            val alpha2 = (rgba2 shr 24 and 0xFF) / 255.0f
            val alpha = IntFormatter.lerp(alpha2, alpha1, fraction, alpha1)
            val red = IntFormatter.lerp(sR2, sR1, fraction, sR1)
            val green = IntFormatter.lerp(sG2, sG1, fraction, sG1)
            val blue = IntFormatter.lerp(sB2, sB1, fraction, sB1)
            val r2 = red
            val sR = linearToSrgb(r2)
            val sG = linearToSrgb(green)
            val sB = linearToSrgb(blue)
            // Alpha is packed into bits 24-31, then red, green and blue into the lower bytes, in
            // that order.
            val rgbA_R = Math.round(alpha * 255.0f)
            val rgbA_G = Math.round(sR * 255.0f)
            val rgbA_B = Math.round(sG * 255.0f)
            return rgbA_R shl 24 or (rgbA_G shl 16) or (rgbA_B shl 8) or Math.round(sB * 255.0f)
        }

        /**
         * Asserts that a hyphen is present at index `i`.
         *
         * @param i     The index to check.
         * @param input The input string.
         * @throws IllegalArgumentException if the assertion fails.
         */
        @JvmStatic
        fun assertHyphenAt(i: Int, input: String) {
            // An index outside the string throws StringIndexOutOfBoundsException here, not
            // IllegalArgumentException.
            if (input[i] != '-') {
                val sb = StringBuilder().append("Expected '-' (hyphen) at index ").append(i).append(", but was '")
                sb.append(input[i])
                sb.append('\'')
                throw IllegalArgumentException(sb.toString())
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun openTruncated(path: String): RandomAccessFile {
            // Mode "rw" creates the file if it is absent, and setLength(0) then discards any
            // existing content.
            val randomAccessFile = RandomAccessFile(path, "rw")
            randomAccessFile.setLength(0L)
            return randomAccessFile
        }

        @JvmStatic
        fun throwUnsupported(inputBuffer: ByteBuffer?, bufferInfo: MediaCodec.BufferInfo) {
            // Always throws, whatever the arguments.
            throw NotSupportedError()
        }

        /**
         * Writes the bytes of `code` from index `7 - encodedLength` down to `8 - originalLength`
         * into `data` as two bytes each, taken from the hex digit table.
         */
        @JvmStatic
        fun writeEncodedLong(code: Long, data: ByteArray, offset: Int, encodedLength: Int, originalLength: Int) {
            var pos = offset
            // Byte index 0 is the least significant byte, since the shift is byteIndex * 8. With
            // encodedLength 0 and originalLength 8, bytes 7 down to 0 are written as 16 output
            // bytes.
            var byteIndex = 7 - encodedLength
            val lastByteIndex = 8 - originalLength
            // When the start index is below the last index, nothing is written. Otherwise data
            // needs two free bytes per written byte from offset.
            if (lastByteIndex <= byteIndex) {
                while (true) {
                    val byteValue = (code shr (byteIndex shl 3) and 255L).toInt()
                    val digits = HexDigits.pairs[byteValue]
                    val position = pos + 1
                    // The high byte of the table entry is stored first, then the low byte.
                    data[pos] = (digits shr 8).toByte()
                    pos = position + 1
                    data[position] = digits.toByte()
                    if (byteIndex == lastByteIndex) {
                        break
                    }
                    --byteIndex
                }
            }
        }

        @JvmStatic
        fun buildGoogleApiClient(context: Context): e {
            return e(
                context,
                null,
                e.d,
                com.google.android.gms.common.api.e.f0,
                k.c
            )
        }

        @JvmStatic
        fun bytesToMegabytes(bytes: Long): Float {
            // Locale.US fixes '.' as the decimal separator. For example, 1572864 bytes formats as
            // "1.5".
            val df = NumberFormat.getNumberInstance(Locale.US) as DecimalFormat
            df.applyPattern("0.0")
            val imageSizeMB = df.format(bytes.toFloat() / 1024.0f / 1024.0f)
            Log.e("c", "getSizeInMB: $imageSizeMB")
            return imageSizeMB.replace(",".toRegex(), ".").toFloat()
        }

        @JvmStatic
        fun statusCodeToString(statusCode: Int): String {
            // Codes without a branch here, such as 1, 9, 11 and 12, fall through to the else text.
            return when (statusCode) {
                2 -> "SERVICE_VERSION_UPDATE_REQUIRED"
                3 -> "SERVICE_DISABLED"
                4 -> "SIGN_IN_REQUIRED"
                5 -> "INVALID_ACCOUNT"
                6 -> "RESOLUTION_REQUIRED"
                7 -> "NETWORK_ERROR"
                8 -> "INTERNAL_ERROR"
                10 -> "DEVELOPER_ERROR"
                0 -> "SUCCESS"
                13 -> "ERROR"
                14 -> "INTERRUPTED"
                15 -> "TIMEOUT"
                16 -> "CANCELED"
                17 -> "API_NOT_CONNECTED"
                18 -> "DEAD_CLIENT"
                19 -> "REMOTE_EXCEPTION"
                20 -> "CONNECTION_SUSPENDED_DURING_CALL"
                21 -> "RECONNECTION_TIMED_OUT_DURING_UPDATE"
                22 -> "RECONNECTION_TIMED_OUT"
                -1 -> "SUCCESS_CACHE"
                else -> IntFormatter.concat(statusCode, "unknown status code: ")
            }
        }

        @JvmStatic
        fun isInterrupted(th: Throwable): Boolean {
            // Walks the cause chain and returns true if any link is an InterruptedException or one
            // of its subclasses.
            return if (th is InterruptedException) {
                true
            } else th != th.cause && (th.cause != null && isInterrupted(th.cause!!))
        }

        @JvmStatic
        @Throws(UnresolvedIntentException::class)
        fun broadcastToReceivers(ctx: Context, intent: Intent?) {
            val receivers = ctx.packageManager.queryBroadcastReceivers(intent, 0) ?: Collections.emptyList()
            // An empty result, including a null list from the query, throws instead of sending
            // nothing.
            if (receivers.size == 0) {
                throw UnresolvedIntentException("unable to resolve intent: $intent")
            }
            for (info in receivers) {
                // Each receiver gets its own copy of the intent, restricted to that receiver's
                // package.
                val newIntent = Intent(intent)
                if (info != null) {
                    newIntent.setPackage(info.activityInfo.packageName)
                    ctx.sendBroadcast(newIntent)
                }
            }
        }
    }

    /**
     * Decodes and returns the [Metadata] instance represented by the `input`.
     *
     * @param input The input to decode.
     * @return The [Metadata] read from the buffer, or null.
     */
    fun decodeMetadata(input: c): Metadata? {
        val inputBuffer = input.e
        // Requires the buffer to start at position 0 and to be backed by an array with zero array
        // offset.
        a_2.f(
            inputBuffer.position() == 0 && inputBuffer.hasArray() && inputBuffer.arrayOffset() == 0
        )
        // When input.c(Int.MIN_VALUE) holds, decodeBuffer is skipped and null is returned.
        return if (input.c(Int.MIN_VALUE)) {
            null
        } else decodeBuffer(input, inputBuffer)
    }
}
