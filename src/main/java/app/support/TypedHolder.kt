/*
 * Bundles many unrelated roles into one object: a MediaCodec adapter, a byte-to-text accumulator,
 * a QR segment list with version fitting, an AES-CBC storage cipher, image request option
 * builders, media extractor probing, cast message sending, AEAD and MAC key builders, throttled
 * telemetry and event dispatch. The `kind` code picks the role, and the three untyped slots
 * `primary`, `secondary` and `extra` hold that role's state. Each constructor fills the slots for
 * one role. Each method then casts them back to the types that role stored, so a method called on
 * an instance built for another role fails at its first cast. Some roles keep state across calls.
 * The text role fills a buffer that later flushes decode, the extractor role keeps the chosen
 * extractor, and the codec role caches buffer arrays on old SDKs.
 */
package app.support

import aead.AeadVariant
import aead.AesEaxKey
import aead.AesEaxParameters
import aead.AesGcmSivKey
import aead.AesGcmSivParameters

import agent.AgentInfo

import app.cast.session.ForwardingCastCallback
import app.dispatch.ClosedTask
import app.dispatch.DispatchTask
import app.dispatch.EventCallback
import app.dispatch.EventInfo
import app.dispatch.SwitchRunnable
import app.media2.StreamPlayer
import app.media2.UnrecognizedFormatException
import app.task.dispatch.FlutterArguments
import app.task.dispatch.MeasurementService
import app.task.dispatch.NetworkCallback
import app.task.dispatch.TelemetryFailureListener
import app.task.dispatch.UploadHandler
import app.util.TaggedHolder
import app.util2.AppUtils

import audio.AudioFormat
import audio.AudioProcessor
import audio.SilenceSkippingProcessor
import audio.SonicProcessor

import auth.AuthCredentials

import barcode.MinimalEncoder

import cast.CastCallbacks
import cast.CastClient

import castinternal.CastClientImpl
import castinternal.CastService

import codec.CodecAdapter

import collectionutil.ArrayUtils
import collectionutil.ListUtils

import common.CharsetEci
import common.ParsableBuffer

import daead.AesSivKey
import daead.AesSivParameters
import daead.AesSivVariant

import decoder.CryptoInfoHolder

import decoding.FormatException

import egl.EglContext
import egl.EglDisplay
import egl.EglObjects

import extractor.Extractor
import extractor.ExtractorInput
import extractor.ExtractorOutput
import extractor.ExtractorsFactory
import extractor.TrackOutput

import imaging.CachePolicy
import imaging.ImageOptions
import imaging.NullDataException
import imaging.Request2
import imaging.RequestError

import imageutil.BitmapConfigs
import imageutil.DefaultDefaults
import imageutil.FixedHardwareBitmapService
import imageutil.HardwareBitmapService
import imageutil.HardwareBlocklist
import imageutil.LimitedHardwareBitmapService
import imageutil.SystemCallbacks

import keybytes.Bytes

import loader.ImageLoaderImpl

import logging.LogWrapper

import logsink.LogSink

import mac.AesCmacKey
import mac.AesCmacParameters
import mac.HmacKey
import mac.HmacParameters
import mac.MacVariant

import media.Format2
import media.FormatBuilder

import mediautil.Assertions
import mediautil.TimestampAdjuster
import mediautil.Util2

import monitoring.Annotations

import networking.NetworkingClient

import pending.PendingRequests

import permissions.PermissionsHelper

import playback.FrameRenderedBridge
import playback.PayloadReader

import primitives.EntryKey
import primitives.PrimitiveEntry

import qrcode.Mode
import qrcode.Version

import qrencoder.CapacityCheck
import qrencoder.Edge
import qrencoder.ResultNode
import qrencoder.VersionSize

import requests.RequestFactory

import sizing.Scale
import sizing.Size
import sizing.UndefinedDimension

import store.EntryStore

import telemetry.KeyMaterial
import telemetry.TelemetryClient

import text.Strings

import tsreader.TrackIdGenerator

import upstream.LoadException
import upstream.RandomAccessInput
import upstream.ReaderException
import upstream.SourceException
import upstream.StreamException
import upstream.TransferException

import values.LazyValue

import video.FrameRenderedListener

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.MediaCodec
import android.media.MediaFormat
import android.net.Uri
import android.opengl.EGL14
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.RemoteException
import android.os.SystemClock
import android.util.Base64
import android.util.Log
import android.view.Surface

import androidx.fragment.app.FragmentManager

import coil.target.GenericViewTarget

import com.google.android.gms.cast.CastDevice
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.common.internal.MethodInvocation
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.common.internal.TelemetryData
import com.google.android.gms.internal.cast.zza
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.crypto.tink.internal.s_2
import com.google.gson.Gson
import com.tbruyelle.rxpermissions3.RxPermissionsFragment

import java.io.EOFException
import java.io.IOException
import java.io.InterruptedIOException
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.Key
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.spec.AlgorithmParameterSpec
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.atomic.AtomicLong

import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

class TypedHolder : EventCallback, NetworkCallback, RemoteCall<Any, Any>, OnCompleteListener<Void>,
    CodecAdapter, PayloadReader {

    // Selects which of the combined roles this instance plays; the three slots below are shared by all roles.
    @JvmField
    val kind: Int

    /**
     * Third shared slot. Depending on role it holds the current Charset, the AES key, the
     * last-telemetry AtomicLong, the HardwareBitmapService, the current ExtractorInput, the
     * TrackOutput, the Gson instance, the upload handler or the key ID as an Int.
     */
    @JvmField
    var extra: Any? = null

    /**
     * First shared slot, usually the main collaborator. Examples are the MediaCodec, the pending
     * StringBuilder, the Cipher, the key parameters, the ExecutorService, the ExtractorsFactory or
     * the ResultNode list.
     */
    @JvmField
    var primary: Any? = null

    /**
     * Second shared slot. Examples are the decoded text result, the SecureRandom, the chosen
     * Extractor, the KeyMaterial, the TimestampAdjuster, the cast callbacks or the cached input
     * buffers.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Sets only `kind` and leaves all three slots null. `marker` is not stored.
     */
    constructor(kind: Int, marker: Byte) {
        this.kind = kind
    }

    /**
     * General constructor that fills every slot directly. The dispatch methods that cast `primary`
     * to an ExecutorService need it to be set this way or through the field.
     */
    constructor(primary: Any?, secondary: Any?, kind: Int, extra: Any?) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
        this.extra = extra
    }

    /**
     * Text accumulator (kind 8). `primary` collects chars that each stand for one byte, and
     * `extra` is the charset used to decode them, ISO-8859-1 until changed. `secondary` holds the
     * decoded text and is created lazily by flushStringBuffer.
     */
    constructor() {
        kind = 8
        extra = StandardCharsets.ISO_8859_1
        primary = StringBuilder()
    }

    /**
     * Same as the no-argument text accumulator, but presizes the pending buffer to `capacity`
     * chars.
     */
    constructor(capacity: Int) {
        kind = 8
        extra = StandardCharsets.ISO_8859_1
        primary = StringBuilder(capacity)
    }

    /**
     * Extractor probe (kind 6). probeExtractor later stores the current input in `extra` and the
     * chosen extractor in `secondary`.
     */
    constructor(factory: ExtractorsFactory) {
        kind = 6
        primary = factory
    }

    /**
     * Upload result forwarder (kind 4). onResponse hands the stored key and URL list to the
     * handler.
     */
    constructor(handler: UploadHandler, key: String, urls: ArrayList<*>) {
        kind = 4
        primary = key
        secondary = urls
        extra = handler
    }

    /**
     * Telemetry role (kind 3). The AtomicLong starts at -1, which reportTelemetry reads as "never
     * logged", so the first report is always sent.
     */
    constructor(context: Context, service: MeasurementService) {
        kind = 3
        extra = AtomicLong(-1L)
        val options = com.google.android.gms.common.internal.t_2("measurement:api")
        val settings = com.google.android.gms.common.api.k.c
        val api = TelemetryClient.API
        secondary = TelemetryClient(context, null, api, options, settings)
        primary = service
    }

    /**
     * Cast device holder (kind 11). A null device throws from checkNotNull before any slot is
     * written.
     */
    constructor(device: CastDevice?, callback: ForwardingCastCallback?) {
        kind = 11
        Preconditions.checkNotNull(device, "CastDevice parameter cannot be null")
        primary = device
        secondary = callback
    }

    /**
     * Store role (kind 22). Both maps are LinkedHashMaps, so iteration follows insertion order.
     */
    constructor(store: EntryStore) {
        kind = 22
        primary = store
        secondary = LinkedHashMap<Any?, Any?>()
        extra = LinkedHashMap<Any?, Any?>()
    }

    /**
     * Image loader role (kind 2). `extra` gets a HardwareBitmapService chosen by SDK level: on SDK
     * 28 and above and not blocklisted it is FixedHardwareBitmapService(true), on 26 or 27 it is
     * LimitedHardwareBitmapService, and below 26 or when blocklisted it is
     * FixedHardwareBitmapService(false).
     */
    constructor(imageLoader: ImageLoaderImpl, systemCallbacks: SystemCallbacks) {
        kind = 2
        primary = imageLoader
        secondary = systemCallbacks
        val sdkInt = Build.VERSION.SDK_INT
        if (sdkInt >= 26) {
            if (!HardwareBlocklist.blocked) {
                // SDK 26 and 27 take the limited service. Every newer unblocked SDK gets hardware
                // bitmaps enabled outright.
                extra = if (sdkInt != 26 && sdkInt != 27) FixedHardwareBitmapService(true) else LimitedHardwareBitmapService()
                return
            }
        } else {
            HardwareBlocklist.blocked
        }
        // Reached below SDK 26 or when the blocklist flag is set, so hardware bitmaps are turned
        // off.
        extra = FixedHardwareBitmapService(false)
    }

    /**
     * Storage cipher role (kind 20). It looks up a stored Base64 value in the
     * "FlutterSecureKeyStorage" preferences and passes the decoded bytes to `rsaCipher`; that
     * result becomes the AES key in `extra`. If no value is stored, or that call throws, it makes
     * a fresh 16-byte AES key, wraps it with the public key of the Android keystore certificate
     * under the cipher's alias, and stores the wrapped key as Base64 under the same name.
     */
    @Throws(Exception::class)
    constructor(context: Context, rsaCipher: com.it_nomads.fluttersecurestorage.ciphers.c) {
        kind = 20
        secondary = SecureRandom()
        val keyName = getEncodedKeyText()
        val preferences = context.getSharedPreferences("FlutterSecureKeyStorage", 0)
        val editor = preferences.edit()
        val storedKey = preferences.getString(keyName, null)
        // The Cipher is created before the early return, so `primary` is set on both the reuse
        // path and the new-key path.
        primary = createCipher()
        if (storedKey != null) {
            try {
                // On success the constructor returns here without touching the preferences, so an
                // existing key is never overwritten.
                extra = rsaCipher.f(Base64.decode(storedKey, 0))
                return
            } catch (e: Exception) {
                // The failure is only logged. Execution falls through to create and store a new
                // key, which replaces the unreadable stored value.
                Log.e("StorageCipher18Impl", "unwrap key failed", e)
            }
        }
        // 16 random bytes give an AES-128 key.
        val keyBytes = ByteArray(16)
        (secondary as SecureRandom).nextBytes(keyBytes)
        val secretKey = SecretKeySpec(keyBytes, "AES")
        extra = secretKey
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        // AndroidKeyStore must be loaded with null before certificates can be read from it.
        keyStore.load(null)
        val alias = rsaCipher.c
        // If the alias has no certificate or public key, the constructor throws. The fresh key is
        // already in `extra` at that point but has not been persisted.
        val certificate = keyStore.getCertificate(alias)
            ?: throw Exception(Strings.concat("No certificate found under alias: ", alias))
        val publicKey = certificate.publicKey
            ?: throw Exception(Strings.concat("No key found under alias: ", alias))
        val cipher = rsaCipher.c()
        // Mode 3 is Cipher.WRAP_MODE, so the following wrap call encrypts the AES key with the RSA
        // public key.
        cipher.init(3, publicKey, rsaCipher.b())
        editor.putString(keyName, Base64.encodeToString(cipher.wrap(secretKey), 0))
        // apply() commits the edit in the background and does not report failures.
        editor.apply()
    }

    /**
     * Auth role (kind 0). It keeps the config, a RequestFactory built over the networking client,
     * and the Gson instance that renewAuth later uses to parse credentials.
     */
    constructor(config: FlutterArguments) {
        kind = 0
        val networking = config.networkingClient as NetworkingClient
        val gson = com.auth0.android.request.internal.c.a
        val adapter = com.auth0.android.request.internal.a_2(gson, com.auth0.android.request.internal.b_2())
        val parameters = ParameterBuilder(adapter)
        val factory = RequestFactory(networking, parameters)
        primary = config
        secondary = factory
        extra = gson
        val clientInfo = (config.userAgent as AgentInfo).value as String
        (factory.baseHeaders as LinkedHashMap<String, String>)["Auth0-Client"] = clientInfo
    }

    /**
     * Permissions role (kind 5). `primary` stays null until getPermissionsFragment fills it.
     */
    constructor(helper: PermissionsHelper, fragmentManager: FragmentManager) {
        kind = 5
        extra = helper
        secondary = fragmentManager
    }

    /**
     * Codec adapter (kind 26). Below SDK 21, indexed buffer getters are not available on
     * MediaCodec, so the buffer arrays are cached here and served by getInputBuffer and
     * getOutputBuffer.
     */
    constructor(codec: MediaCodec) {
        kind = 26
        primary = codec
        if (Util2.SDK_INT < 21) {
            secondary = codec.inputBuffers
            extra = codec.outputBuffers
        }
    }

    /**
     * With kind 25, builds a Format whose sample MIME type is `text`, for the payload-reader role.
     * For any other kind, `text` becomes the name that toString prints. A single TaggedHolder is
     * stored as both `secondary` and `extra`, so the list's head and tail start as the same node.
     * toString begins after that head, so the head itself is never printed.
     */
    constructor(text: String, kind: Int) {
        this.kind = kind
        when (kind) {
            25 -> {
                val builder = FormatBuilder()
                builder.sampleMimeType = text
                primary = Format2(builder)
            }
            else -> {
                val head = TaggedHolder(27)
                secondary = head
                extra = head
                primary = text
            }
        }
    }

    /**
     * Audio chain role (kind 23). The caller's processors are copied first, then a silence skipper
     * and a Sonic processor are appended. For example, 3 processors give a 5-slot array with the
     * skipper at index 3 and Sonic at index 4.
     */
    constructor(processors: Array<AudioProcessor>) {
        kind = 23
        val silenceSkipper = SilenceSkippingProcessor()
        val sonic = SonicProcessor()
        // Sonic starts at unit speed and pitch, with unset formats, empty buffers and an output
        // rate of -1.
        sonic.speed = 1.0f
        sonic.pitch = 1.0f
        val notSet = AudioFormat.NOT_SET
        sonic.pendingInputFormat = notSet
        sonic.pendingOutputFormat = notSet
        sonic.inputFormat = notSet
        sonic.outputFormat = notSet
        val emptyBuffer = AudioProcessor.EMPTY_BUFFER
        sonic.buffer = emptyBuffer
        sonic.shortBuffer = emptyBuffer.asShortBuffer()
        sonic.outputBuffer = emptyBuffer
        sonic.pendingOutputSampleRate = -1
        val chain = arrayOfNulls<AudioProcessor>(processors.size + 2)
        primary = chain
        System.arraycopy(processors, 0, chain, 0, processors.size)
        secondary = silenceSkipper
        extra = sonic
        chain[processors.size] = silenceSkipper
        chain[processors.size + 1] = sonic
    }

    /**
     * Entry table role (kind 10). It keeps the entry map for lookupByKey, plus the primary entry
     * and the annotations.
     */
    constructor(
        entries: ConcurrentHashMap<*, *>,
        list: ArrayList<*>,
        primaryEntry: PrimitiveEntry?,
        annotations: Annotations?,
        primitiveClass: Class<*>
    ) {
        kind = 10
        primary = entries
        secondary = primaryEntry
        extra = annotations
    }

    /**
     * QR segment role (kind 24). It walks the edge chain backwards through `previous` and merges
     * runs of the same mode into one ResultNode, inserting each at the front so the final list
     * reads in forward order. `length` adds up characters across merged edges and resets after
     * each emitted node. Example: BYTE edge A with 3 chars followed by BYTE edge B with 2 chars,
     * same charset, gives a single BYTE node of length 5.
     */
    constructor(encoder: MinimalEncoder, version: Version, edge: Edge?) {
        kind = 24
        extra = encoder
        primary = ArrayList<ResultNode>()
        val nodes = primary as ArrayList<ResultNode>
        var current = edge
        var length = 0
        var containsEci = false
        while (current != null) {
            length += current.characterLength
            val charsetIndex = current.charsetIndex
            val previous = current.previous
            val mode = current.mode
            // An ECI switch is needed when the first edge is BYTE with a non-default charset, or
            // when the charset differs from the previous edge's.
            val needsEci = mode == Mode.BYTE && previous == null && charsetIndex != 0 ||
                previous != null && charsetIndex != previous.charsetIndex
            if (needsEci) {
                containsEci = true
            }
            if (previous == null || previous.mode != mode || needsEci) {
                // A change of mode or charset closes the current run. The segment is started at
                // the earliest edge of the run.
                nodes.add(0, ResultNode(this, mode, current.fromPosition, charsetIndex, length))
                length = 0
            }
            if (needsEci) {
                // Inserted after its segment at index 0, so the ECI node ends up just before the
                // segment it applies to.
                nodes.add(0, ResultNode(this, Mode.ECI, current.fromPosition, current.charsetIndex, 0))
            }
            current = previous
        }
        // For GS1 output, a charset switch anywhere forces a leading default ECI if the list does
        // not already start with one. FNC1 is then placed first, or right after a leading ECI.
        if (encoder.gs1) {
            val first = nodes[0]
            if (first != null) {
                if (first.mode != Mode.ECI && containsEci) {
                    nodes.add(0, ResultNode(this, Mode.ECI, 0, 0, 0))
                }
            }
            val head = nodes[0]
            nodes.add(if (head.mode == Mode.ECI) 1 else 0, ResultNode(this, Mode.FNC1_FIRST_POSITION, 0, 0, 0))
        }
        // Version numbers fall into three size classes: 1–9, 10–26 and 27–40. The version search
        // stays inside the class of the given version.
        var number = version.number
        var minVersion = 1
        var maxVersion = 26
        val versionSize = if (number <= 9) VersionSize.SMALL else if (number <= 26) VersionSize.MEDIUM else VersionSize.LARGE
        when (versionSize) {
            VersionSize.SMALL -> maxVersion = 9
            VersionSize.MEDIUM -> minVersion = 10
            else -> {
                minVersion = 27
                maxVersion = 40
            }
        }
        // The bit count is computed once with the starting version. This holds for the whole
        // search because the search never leaves that size class. Example: start at version 5
        // (range 1–9) with data that fits version 3 but not version 2. The grow loop stops at 5
        // because it fits, and the shrink loop steps 5→4→3.
        val bits = computeEncodedLength(version)
        // Grow until the data fits, then shrink while a smaller version still fits.
        while (number < maxVersion && !CapacityCheck.fits(bits, Version.forNumber(number), encoder.errorLevel)) {
            number++
        }
        while (number > minVersion && CapacityCheck.fits(bits, Version.forNumber(number - 1), encoder.errorLevel)) {
            number--
        }
        secondary = Version.forNumber(number)
    }

    /**
     * Cast events are run off the caller's thread on the executor.
     */
    override fun onEvent(type: String, info: EventInfo) {
        runOnExecutor(SwitchRunnable(this, type, 0, info))
    }

    /**
     * Every event, error, text and close notification is wrapped in a DispatchTask and run on the
     * ExecutorService in `primary`. The third constructor argument differs by call: 0 wraps a
     * runnable, 1 an error and 2 a text.
     */
    fun runOnExecutor(runnable: Runnable) {
        (primary as ExecutorService).execute(DispatchTask(this, runnable, 0))
    }

    override fun onError(error: Exception) {
        runOnExecutor(DispatchTask(this, error, 1))
    }

    override fun onText(text: String) {
        runOnExecutor(DispatchTask(this, text, 2))
    }

    companion object {
        @JvmField
        var instance: TypedHolder? = null

        /**
         * Non-hardware configs always pass. A hardware config needs the request's allowHardware
         * flag. For a view target, it also needs a hardware-accelerated view if the view is
         * attached to a window; a detached view passes.
         */
        @JvmStatic
        fun allowHardware(request: Request2, config: Bitmap.Config): Boolean {
            if (!AppUtils.isHardwareConfig(config)) {
                return true
            }
            if (!request.allowHardware) {
                return false
            }
            val target = request.target
            if (target is GenericViewTarget<*>) {
                val view = target.view
                if (view.isAttachedToWindow && !view.isHardwareAccelerated) {
                    return false
                }
            }
            return true
        }

        @JvmStatic
        fun buildErrorResult(request: Request2, error: Throwable): RequestError {
            var drawable: Drawable?
            if (error is NullDataException) {
                drawable = DefaultDefaults.resolveDrawable(request, null, null, request.defaults.fallback)
                if (drawable == null) {
                    val errorDefault = request.defaults.error
                    drawable = DefaultDefaults.resolveDrawable(request, request.errorDrawable, request.errorResId, errorDefault)
                }
            } else {
                val errorDefault = request.defaults.error
                drawable = DefaultDefaults.resolveDrawable(request, request.errorDrawable, request.errorResId, errorDefault)
            }
            return RequestError(drawable, request, error)
        }
    }

    /**
     * Completion of a pending request. `primary` holds the pending registry, `secondary` the
     * request key and `extra` the scheduled timeout.
     */
    override fun onComplete(task: Task<Void>) {
        val pending = primary as PendingRequests
        val key = secondary as String?
        val timeoutTask = extra as ScheduledFuture<*>
        // The key is removed under the map's lock so that concurrent add and remove calls stay
        // consistent.
        synchronized(pending.requests) { pending.requests.remove(key) }
        // cancel(false) stops the timeout if it has not run yet and does not interrupt it if it is
        // already running.
        timeoutTask.cancel(false)
    }

    override fun accept(client: Any, callback: Any) {
        // Kind 12 sends the string in `extra` with code 12, but only when cast callbacks are
        // present in `secondary`. It then completes the task with null either way. Every other
        // kind sends a namespaced message with code 9 and a fresh request ID.
        when (kind) {
            12 -> {
                val castClient = client as CastClientImpl
                val source = callback as TaskCompletionSource<Any?>
                // Connection state 1 is rejected here, so the call throws before anything is sent.
                Preconditions.checkState((primary as CastClient).connectionState != 1, "Not active connection")
                if ((secondary as CastCallbacks?) != null) {
                    val service: zza = castClient.getService() as CastService
                    val parcel = service.zza()
                    parcel.writeString(extra as String?)
                    service.zzd(12, parcel)
                }
                source.setResult(null)
            }
            else -> {
                val namespace = secondary as String?
                val message = extra as String?
                val castClient = client as CastClientImpl
                val source = callback as TaskCompletionSource<Any?>
                val castState = primary as CastClient
                val pendingResults = castState.pendingResults
                // The ID is taken before the connection check, so a failed check still uses up one
                // ID.
                val requestId = castState.requestCounter.incrementAndGet()
                Preconditions.checkState(castState.isConnected(), "Not connected to device")
                try {
                    // The source is registered before sending so that a reply arriving for this ID
                    // can find it.
                    pendingResults.put(requestId, source)
                    val service: zza = castClient.getService() as CastService
                    val parcel = service.zza()
                    parcel.writeString(namespace)
                    parcel.writeString(message)
                    parcel.writeLong(requestId)
                    service.zzd(9, parcel)
                } catch (e: RemoteException) {
                    // If the send fails, the registration is undone and the caller's task fails
                    // with the RemoteException.
                    pendingResults.remove(requestId)
                    source.setException(e)
                }
            }
        }
    }

    /**
     * Payload-reader setup. Must be called before consume, which needs both the adjuster stored in
     * `secondary` and the track stored in `extra`.
     */
    override fun initialize(
        timestampAdjuster: TimestampAdjuster,
        extractorOutput: ExtractorOutput,
        idGenerator: TrackIdGenerator
    ) {
        secondary = timestampAdjuster
        idGenerator.generateNewId()
        idGenerator.checkInitialized()
        // Creates a track with type 5 under the freshly generated ID. Its first format is the one
        // built by the kind-25 constructor.
        val track = extractorOutput.track(idGenerator.trackId, 5)
        extra = track
        track.format(primary as Format2)
    }

    /**
     * Forwards the response code, error and body to the upload handler, with `true` as the first
     * argument. The URL and headers passed in are not forwarded.
     */
    override fun onResponse(
        url: String?,
        responseCode: Int,
        error: IOException?,
        body: ByteArray?,
        headers: Map<String, List<String>>?
    ) {
        val urls = secondary as ArrayList<*>?
        (extra as UploadHandler).handleResult(true, responseCode, error, body, primary as String?, urls)
    }

    override fun flush() {
        (primary as MediaCodec).flush()
    }

    override fun releaseOutputBuffer(index: Int, mux: Boolean) {
        (primary as MediaCodec).releaseOutputBuffer(index, mux)
    }

    override fun releaseOutputBuffer(index: Int, renderTimeNs: Long) {
        (primary as MediaCodec).releaseOutputBuffer(index, renderTimeNs)
    }

    override fun setOutputSurface(surface: Surface?) {
        (primary as MediaCodec).setOutputSurface(surface)
    }

    override fun setVideoScalingMode(mode: Int) {
        (primary as MediaCodec).setVideoScalingMode(mode)
    }

    /**
     * Polls with a zero timeout, so the call never blocks. The code -3, MediaCodec's
     * INFO_OUTPUT_BUFFERS_CHANGED, is consumed internally and polled again, refreshing the cached
     * output array below SDK 21. Any other result is returned, including -1 for "try later" and -2
     * for "format changed".
     */
    override fun dequeueOutputBufferIndex(bufferInfo: MediaCodec.BufferInfo): Int {
        while (true) {
            val codec = primary as MediaCodec
            val dequeueOutputBuffer = codec.dequeueOutputBuffer(bufferInfo, 0L)
            if (dequeueOutputBuffer == -3 && Util2.SDK_INT < 21) {
                extra = codec.outputBuffers
            }
            if (dequeueOutputBuffer != -3) {
                return dequeueOutputBuffer
            }
        }
    }

    override fun dequeueInputBufferIndex(): Int {
        return (primary as MediaCodec).dequeueInputBuffer(0L)
    }

    /**
     * Passes offset 0 and flags 0, so a secure buffer always starts at the beginning and carries
     * no flags.
     */
    override fun queueSecureInputBuffer(index: Int, input: CryptoInfoHolder, timeUs: Long) {
        val cryptoInfo = input.frameworkCryptoInfo
        (primary as MediaCodec).queueSecureInputBuffer(index, 0, cryptoInfo, timeUs, 0)
    }

    /**
     * Maps to MediaCodec.queueInputBuffer(index, offset, size, presentationTimeUs, flags). Offset
     * is fixed at 0, `maxSize` is the byte count and the `offset` parameter is the presentation
     * time.
     */
    override fun queueInputBuffer(index: Int, maxSize: Int, offset: Long, flags: Int) {
        (primary as MediaCodec).queueInputBuffer(index, 0, maxSize, offset, flags)
    }

    override fun getOutputFormat(): MediaFormat {
        return (primary as MediaCodec).getOutputFormat()
    }

    override fun setOnFrameRenderedListener(listener: FrameRenderedListener, handler: Handler) {
        // The bridge adapts the app listener to MediaCodec's callback type. Callbacks arrive on
        // `handler`'s thread.
        val bridge = FrameRenderedBridge(this, listener, 1)
        (primary as MediaCodec).setOnFrameRenderedListener(bridge, handler)
    }

    override fun setParameters(params: Bundle?) {
        (primary as MediaCodec).setParameters(params)
    }

    /**
     * SDK 21 and above asks the codec directly. Older SDKs index into the input array cached by
     * the constructor.
     */
    override fun getInputBuffer(index: Int): ByteBuffer? {
        return if (Util2.SDK_INT >= 21) {
            (primary as MediaCodec).getInputBuffer(index)
        } else {
            (secondary as Array<ByteBuffer>)[index]
        }
    }

    /**
     * Below SDK 21 this reads the output array, which dequeueOutputBufferIndex refreshes whenever
     * the codec reports changed buffers.
     */
    override fun getOutputBuffer(index: Int): ByteBuffer? {
        return if (Util2.SDK_INT >= 21) {
            (primary as MediaCodec).getOutputBuffer(index)
        } else {
            (extra as Array<ByteBuffer>)[index]
        }
    }

    /**
     * Kind 19 tears down EGL: it unbinds the current surfaces and context, destroys the context,
     * releases the thread and terminates the display. It then resets the slots to the no-display
     * and no-context constants, so a second call skips the teardown. Every other kind drops the
     * cached buffer arrays and releases the MediaCodec in `primary`.
     */
    override fun release() {
        if (kind == 19) {
            val display = primary as EglDisplay
            val noDisplay = EglObjects.NO_DISPLAY
            if (display !== noDisplay) {
                val noSurface = EglObjects.NO_SURFACE
                val noContext = EglObjects.NO_CONTEXT
                EGL14.eglMakeCurrent(
                    display.handle,
                    noSurface.handle,
                    noSurface.handle,
                    noContext.handle
                )
                EGL14.eglDestroyContext(
                    (primary as EglDisplay).handle,
                    (secondary as EglContext).handle
                )
                EGL14.eglReleaseThread()
                EGL14.eglTerminate((primary as EglDisplay).handle)
            }
            this.primary = noDisplay
            this.secondary = EglObjects.NO_CONTEXT
            this.extra = null
            return
        }
        secondary = null
        extra = null
        (primary as MediaCodec).release()
    }

    /**
     * Returns a fixed string used as the preferences key under which the wrapped AES key is
     * stored.
     */
    fun getEncodedKeyText(): String {
        return "VGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK"
    }

    /**
     * Only the low 8 bits are kept, so each char stands for one byte. For example, U+0141 is
     * stored as 0x41.
     */
    fun appendChar(value: Char) {
        (primary as StringBuilder).append((value.code and 0xff).toChar())
    }

    /**
     * Moves the pending chars into the result buffer. With ISO-8859-1 each char already is its
     * byte's text, so the pending buffer is moved or appended as is. With any other charset,
     * encoding back to ISO-8859-1 recovers the raw bytes, which are then decoded with that
     * charset; for example, pending 0xC3 0xA9 under UTF-8 yields "é". An empty pending buffer
     * leaves everything unchanged.
     */
    fun flushStringBuffer() {
        val current = extra as Charset
        val charset = StandardCharsets.ISO_8859_1
        if (current == charset) {
            if ((primary as StringBuilder).length <= 0) return
            if (secondary == null) {
                // The first flush reuses the pending builder as the result and starts a new
                // pending builder, which avoids a copy.
                secondary = primary as StringBuilder
                primary = StringBuilder()
            } else {
                (secondary as StringBuilder).append(primary as StringBuilder)
                primary = StringBuilder()
            }
        } else if ((primary as StringBuilder).length > 0) {
            val bytes = (primary as StringBuilder).toString().toByteArray(charset)
            primary = StringBuilder()
            if (secondary == null) {
                secondary = StringBuilder(String(bytes, extra as Charset))
            } else {
                (secondary as StringBuilder).append(String(bytes, extra as Charset))
            }
        }
    }

    /**
     * Writes the whole remaining buffer as one sample. The sample time is the adjuster's last
     * timestamp plus its offset, or firstTimestamp() when no timestamp is recorded yet.
     * -9223372036854775807 marks an unset time, and the sample is dropped while either the time or
     * the offset is unset.
     */
    override fun consume(data: ParsableBuffer) {
        Assertions.checkStateNotNull(secondary as TimestampAdjuster?)
        Util2.SDK_INT
        val adjuster = secondary as TimestampAdjuster
        val timeUs = synchronized(adjuster) {
            val lastTimestamp = adjuster.lastTimestamp
            if (lastTimestamp != -9223372036854775807L) {
                lastTimestamp + adjuster.offset
            } else {
                adjuster.firstTimestamp()
            }
        }

        val offsetAdjuster = secondary as TimestampAdjuster
        val offsetUs = synchronized(offsetAdjuster) { offsetAdjuster.offset }

        if (timeUs == -9223372036854775807L || offsetUs == -9223372036854775807L) return

        val format = primary as Format2
        // When the adjuster's offset changes, a new format carrying it is sent to the track before
        // the sample. The stored format is replaced so the same offset is not sent again.
        if (offsetUs != format.subsampleOffsetUs) {
            val builder = format.buildUpon()
            builder.subsampleOffsetUs = offsetUs
            val updated = Format2(builder)
            primary = updated
            (extra as TrackOutput).format(updated)
        }
        val size = data.bytesLeft()
        (extra as TrackOutput).sampleData(size, data)
        (extra as TrackOutput).sampleMetadata(timeUs, 1, size, 0, null)
    }

    override fun toString(): String {
        // Kind 7 prints `name{v1, v2}` by walking the list after the head node; for example, name
        // "Foo" with values 1 and null gives "Foo{1, null}". Kind 8 flushes pending bytes and
        // returns the decoded text, or "" if there is none. Kind 24 joins the segments with
        // commas.
        when (kind) {
            7 -> {
                val builder = StringBuilder(32)
                builder.append(primary as String?)
                builder.append('{')
                var holder = (secondary as TaggedHolder).second as TaggedHolder?
                var separator = ""
                while (holder != null) {
                    val value = holder.first
                    builder.append(separator)
                    if (value != null && value.javaClass.isArray) {
                        // Wrapping the value in a one-element array lets deepToString print nested
                        // and primitive arrays. The outer brackets are then cut off, so an int
                        // array of 1 and 2 prints as "[1, 2]".
                        val deepToString = Arrays.deepToString(arrayOf<Any?>(value))
                        builder.append(deepToString, 1, deepToString.length - 1)
                    } else {
                        builder.append(value)
                    }
                    holder = holder.second as TaggedHolder?
                    separator = ", "
                }
                builder.append('}')
                return builder.toString()
            }
            8 -> {
                flushStringBuffer()
                return (secondary as StringBuilder?)?.toString() ?: ""
            }
            24 -> {
                val builder = StringBuilder()
                var previous: ResultNode? = null
                for (node in (primary as ArrayList<ResultNode>)) {
                    if (previous != null) builder.append(",")
                    builder.append(node.toString())
                    previous = node
                }
                return builder.toString()
            }
            else -> return super.toString()
        }
    }

    /**
     * Kind 19 releases its EGL objects if the instance is collected without an explicit release.
     * Because release resets the slots, an earlier release makes this a no-op.
     */
    @Throws(Throwable::class)
    protected fun finalize() {
        when (kind) {
            19 -> release()
            else -> {}
        }
    }

    /**
     * Passes the exception to the handler in `secondary`. Anything the handler throws is caught
     * and logged as a warning with a lazily formatted stack trace, so it never reaches the caller.
     */
    fun notifyError(exception: Exception) {
        try {
            (secondary as org.chromium.net.b_2).onError(exception)
        } catch (handlerError: Throwable) {
            val message = "Caught unexpected error from EventHandler.onError(): $handlerError"
            val logger = extra as LogWrapper
            (logger.sink as LogSink).warn(message)
            logger.debug(LazyValue(exception, 4), "Stack trace: {}")
        }
    }

    /**
     * Logs the original exception first, then notifies the handler. If the handler also throws,
     * notifyError logs a second warning.
     */
    fun reportUnexpectedError(exception: Exception) {
        val s = "Caught unexpected error from EventHandler: $exception"
        val logger = extra as LogWrapper
        (logger.sink as LogSink).warn(s)
        logger.debug(LazyValue(exception, 4), "Stack trace: {}")
        notifyError(exception)
    }

    /**
     * Builds decode options for a request at a resolved size. The bitmap config falls back to
     * ARGB_8888 when transformations are present and the config is not in the supported list. It
     * also falls back when a hardware config is refused for the request or by the service's
     * main-thread check at this size. The color space is always null here.
     */
    fun buildLoadRequest(request: Request2, size: Size): ImageOptions {
        val emptyTransformations = request.transformations.isEmpty()
        var config = request.bitmapConfig
        if (!emptyTransformations && !ArrayUtils.contains(BitmapConfigs.SUPPORTED, config) ||
            AppUtils.isHardwareConfig(config) &&
            (!allowHardware(request, config) || !(extra as HardwareBitmapService).allowHardwareMainThread(size))
        ) {
            config = Bitmap.Config.ARGB_8888
        }
        val undefined = UndefinedDimension.INSTANCE
        // If either dimension is undefined, the request's scale is replaced with FIT.
        val scale = if (size.width != undefined && size.height != undefined) request.scale else Scale.FIT
        // RGB_565 is only allowed with no transformations and a config other than ALPHA_8.
        val allowRgb565 = request.allowRgb565 &&
            request.transformations.isEmpty() &&
            config != Bitmap.Config.ALPHA_8
        val allowInexactSize = DefaultDefaults.allowInexactSize(request)
        return ImageOptions(
            request.context, config, null, size, scale, allowInexactSize, allowRgb565,
            request.premultipliedAlpha, request.diskCacheKey, request.headers, request.tags, request.parameters,
            request.memoryCachePolicy, request.diskCachePolicy, request.networkCachePolicy
        )
    }

    /**
     * Worker-thread pass over already built options. It drops a hardware config the service now
     * refuses and disables network caching while offline. A new instance is built only when
     * something changed; otherwise the same object is returned.
     */
    fun adjustConfig(options: ImageOptions): ImageOptions {
        var config: Bitmap.Config = options.config
        var networkCachePolicy = options.networkCachePolicy
        var changed = false
        if (AppUtils.isHardwareConfig(config) && !(extra as HardwareBitmapService).allowHardwareWorkerThread()) {
            config = Bitmap.Config.ARGB_8888
            changed = true
        }
        if (options.networkCachePolicy.readEnabled()) {
            val callbacks = secondary as SystemCallbacks
            // Registering and reading `online` under the callbacks' lock keeps the check and the
            // read together.
            val online = synchronized(callbacks) {
                callbacks.register()
                callbacks.online
            }
            if (!online) {
                networkCachePolicy = CachePolicy.DISABLED
                changed = true
            }
        }
        if (changed) {
            return ImageOptions(
                options.context, config, options.colorSpace, options.size, options.scale,
                options.allowInexactSize, options.allowRgb565, options.premultipliedAlpha, options.diskCacheKey,
                options.headers, options.tags, options.parameters, options.memoryCachePolicy,
                options.diskCachePolicy, networkCachePolicy
            )
        }
        return options
    }

    /**
     * Synchronized lazy lookup of the headless permissions fragment under tag "b". It reuses an
     * attached fragment if one exists, otherwise adds a new one. commitNow attaches the fragment
     * before return, so a later lookup by tag finds it.
     */
    fun getPermissionsFragment(): RxPermissionsFragment {
        synchronized(this) {
            if ((primary as RxPermissionsFragment?) == null) {
                val fragmentManager = secondary as FragmentManager
                var fragment = fragmentManager.findFragmentByTag("b") as RxPermissionsFragment?
                if (fragment == null) {
                    fragment = RxPermissionsFragment()
                    fragmentManager.beginTransaction().add(fragment, "b").commitNow()
                }
                primary = fragment
            }

            return (primary as RxPermissionsFragment)
        }
    }

    /**
     * Flushes first so that bytes already buffered are decoded with the previous charset. An
     * unknown ID throws FormatException and leaves the charset unchanged.
     */
    @Throws(FormatException::class)
    fun setCharsetById(id: Int) {
        flushStringBuffer()
        val eci = CharsetEci.forValue(id) ?: throw FormatException.instance()
        extra = Charset.forName(eci.name)
    }

    @Synchronized
    fun reportTelemetry(statusCode: Int, serviceLatency: Int, startTime: Long, endTime: Long) {
        // 1800000 ms is 30 minutes. The timestamp is not written here; the failure listener is
        // given this instance and the current elapsedRealtime.
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val lastTimestamp = extra as AtomicLong
        // Logs only when no timestamp is recorded or it is more than 30 minutes old.
        if (lastTimestamp.get() == -1L || elapsedRealtime - lastTimestamp.get() > 1800000L) {
            val client = secondary as TelemetryClient
            val invocations = Arrays.asList(
                MethodInvocation(36301, statusCode, 0, startTime, endTime, null, null, 0, serviceLatency)
            )
            client.log(TelemetryData(0, invocations))
                .addOnFailureListener(TelemetryFailureListener(this, elapsedRealtime, 0))
        }
    }

    /**
     * Builds a refresh-token grant request for the configured client ID. It posts to the domain
     * URL with the path segments oauth and token appended, and the response is parsed into
     * AuthCredentials using the Gson stored at construction. The parameter map is handed to the
     * request before it is returned; the request is not executed here.
     */
    fun renewAuth(refreshToken: String): s_2 {
        val parameters = com.facebook.internal.G_2.h()
        val config = primary as FlutterArguments
        parameters.setClientId(config.clientId as String)
        parameters.set("refresh_token", refreshToken)
        parameters.set("grant_type", "refresh_token")
        val map = ListUtils.toMap(parameters.parameters as LinkedHashMap<*, *>)
        val url = (config.domainUrl as HttpUrl?).toString().toHttpUrl().newBuilder().addPathSegment("oauth")
            .addPathSegment("token").build()
        val adapter = com.auth0.android.request.internal.a_2(AuthCredentials::class.java, extra as Gson)
        val request = (secondary as RequestFactory).post(url.toString(), adapter)
        request.c(map)
        return request
    }

    fun createIvSpec(iv: ByteArray): AlgorithmParameterSpec {
        return IvParameterSpec(iv)
    }

    /**
     * 16 bytes matches the AES block size, which CBC mode needs for its IV.
     */
    fun getIvLength(): Int {
        return 16
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class
    )
    /**
     * Uses a fresh random IV on each call. Mode 1 is Cipher.ENCRYPT_MODE, and the shared Cipher is
     * re-initialized every time. The output is the IV followed by the ciphertext; for example, a
     * 20-byte input pads to 32 bytes of ciphertext, giving 48 bytes in total.
     */
    fun encryptWithIv(data: ByteArray): ByteArray {
        val ivLength = getIvLength()
        val iv = ByteArray(ivLength)
        (this.secondary as SecureRandom).nextBytes(iv)
        val ivSpec = createIvSpec(iv)
        val secretKey = this.extra as Key?
        val cipher = this.primary as Cipher
        cipher.init(1, secretKey, ivSpec)
        val encrypted = cipher.doFinal(data)
        val result = ByteArray(encrypted.size + ivLength)
        System.arraycopy(iv, 0, result, 0, ivLength)
        System.arraycopy(encrypted, 0, result, ivLength, encrypted.size)
        return result
    }

    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    fun createCipher(): Cipher {
        // Only creates the Cipher. encryptWithIv initializes it with the key and IV before each
        // use.
        return Cipher.getInstance("AES/CBC/PKCS7Padding")
    }

    @Throws(
        SourceException::class,
        ReaderException::class,
        StreamException::class,
        LoadException::class,
        TransferException::class,
        UnrecognizedFormatException::class,
        InterruptedIOException::class
    )
    /**
     * Wraps the reader in a new input on every call. Once an extractor has been chosen, it returns
     * right after storing the input. Otherwise it collects candidates: first those for the
     * Content-Type header's file type, then the URI's file type if different, then the default
     * order of 14 types minus those two. A single candidate is used without sniffing. With
     * several, the first whose sniff succeeds wins, and if none succeed it throws with the
     * candidate names. The chosen extractor is initialized with `output`.
     */
    fun probeExtractor(
        inputReader: RandomAccessInput,
        uri: Uri?,
        responseHeaders: Map<String, List<String>>,
        position: Long,
        length: Long,
        output: StreamPlayer
    ) {
        val input = ExtractorInput(inputReader, position, length)
        extra = input
        if ((secondary as Extractor?) != null) return
        // Candidate collection runs under the factory's lock.
        val extractors: Array<Extractor> = synchronized(primary as ExtractorsFactory) {
            val list = ArrayList<Extractor>(14)
            val contentTypes = responseHeaders["Content-Type"]
            val headerType = Assertions.fileTypeFromMime(
                if (contentTypes != null && !contentTypes.isEmpty()) contentTypes[0] else null
            )
            if (headerType != -1) {
                ExtractorsFactory.addExtractors(headerType, list)
            }
            val uriType = Assertions.fileTypeFromUri(uri)
            if (uriType != -1 && uriType != headerType) {
                ExtractorsFactory.addExtractors(uriType, list)
            }
            val order = ExtractorsFactory.DEFAULT_ORDER
            for (i in 0 until 14) {
                val type = order[i]
                if (type != headerType && type != uriType) {
                    ExtractorsFactory.addExtractors(type, list)
                }
            }
            list.toTypedArray()
        }
        if (extractors.size != 1) {
            for (extractor in extractors) {
                try {
                    if (extractor.sniff(input)) {
                        secondary = extractor
                        input.peekPosition = 0
                        break
                    }
                } catch (e: EOFException) {
                } catch (throwable: Throwable) {
                    // Sniffing may only peek. Unless an extractor has been chosen, the read
                    // position must still be the starting position, and the peek position is
                    // rewound before the next candidate.
                    Assertions.checkState(secondary != null || input.position == position)
                    input.peekPosition = 0
                    throw throwable
                }
                Assertions.checkState(secondary != null || input.position == position)
                input.peekPosition = 0
            }
            if (secondary == null) {
                Util2.SDK_INT
                val builder = StringBuilder()
                for (i in extractors.indices) {
                    builder.append(extractors[i].javaClass.simpleName)
                    if (i < extractors.size - 1) builder.append(", ")
                }
                val names = builder.toString()
                val message = StringBuilder(androidx.room.a_2.e(58, names))
                    .append("None of the available extractors (").append(names)
                    .append(") could read the stream.").toString()
                // Thrown after every candidate has failed to sniff, listing their class names
                // comma-separated.
                throw UnrecognizedFormatException(message, null, false, 1)
            }
        } else {
            secondary = extractors[0]
        }
        (secondary as Extractor).initialize(output)
    }

    /**
     * Returns -1 before the first probeExtractor call.
     */
    fun getStreamPosition(): Long {
        val input = extra as ExtractorInput?
        return if (input != null) input.position else -1L
    }

    /**
     * Builds an AES-EAX key from the parameters in `primary`, the key material in `secondary` and
     * the optional ID in `extra`. The material length must equal the parameter key size. Variants
     * other than no-prefix require an ID, and no-prefix forbids one. The prefix is empty, or 5
     * bytes: a marker byte (0 for CRUNCHY, 1 for TINK) followed by the big-endian ID. For example,
     * ID 0x01020304 with TINK gives 01 01 02 03 04.
     */
    val aesEaxPrimitiveFactory: AesEaxKey
        @Throws(GeneralSecurityException::class)
        get() {
            val parameters = primary as AesEaxParameters?
            if (parameters != null) {
                val material = secondary as KeyMaterial?
                if (material != null) {
                    val length = (material.bytes as Bytes).data.size
                    if (parameters.keySizeBytes != length) {
                        throw GeneralSecurityException("Key size mismatch")
                    }
                    val noPrefix = AeadVariant.EAX_NO_PREFIX
                    val variant = parameters.variant
                    if (variant !== noPrefix && (extra as Int?) == null) {
                        throw GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement")
                    }
                    if (variant === noPrefix && (extra as Int?) != null) {
                        throw GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement")
                    }
                    val prefix: Bytes
                    if (variant === noPrefix) {
                        prefix = Bytes.copyFrom(ByteArray(0))
                    } else if (variant === AeadVariant.EAX_CRUNCHY) {
                        prefix = Bytes.copyFrom(ByteBuffer.allocate(5).put(0.toByte()).putInt(extra as Int).array())
                    } else {
                        if (variant !== AeadVariant.EAX_TINK) {
                            throw IllegalStateException("Unknown AesEaxParameters.Variant: " + (primary as AesEaxParameters).variant)
                        }
                        prefix = Bytes.copyFrom(ByteBuffer.allocate(5).put(1.toByte()).putInt(extra as Int).array())
                    }
                    return AesEaxKey(primary as AesEaxParameters, prefix)
                }
            }
            // Reached when either the parameters or the key material are missing.
            throw GeneralSecurityException("Cannot build without parameters and/or key material")
        }

    /**
     * Same checks and prefix layout as the EAX builder, applied to the GCM-SIV parameters and
     * variants.
     */
    val aesGcmSivParametersFactory: AesGcmSivKey
        @Throws(GeneralSecurityException::class)
        get() {
            val parameters = this.primary as AesGcmSivParameters?
            if (parameters != null) {
                val material = this.secondary as KeyMaterial?
                if (material != null) {
                    val length = (material.bytes as Bytes).data.size
                    if (parameters.keySizeBytes != length) {
                        throw GeneralSecurityException("Key size mismatch")
                    }
                    val noPrefix = AeadVariant.GCM_SIV_NO_PREFIX
                    val variant = parameters.variant
                    if (variant !== noPrefix && (extra as Int?) == null) {
                        throw GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement")
                    }
                    if (variant === noPrefix && (extra as Int?) != null) {
                        throw GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement")
                    }
                    val prefix: Bytes
                    if (variant === noPrefix) {
                        prefix = Bytes.copyFrom(ByteArray(0))
                    } else if (variant === AeadVariant.GCM_SIV_CRUNCHY) {
                        prefix = Bytes.copyFrom(ByteBuffer.allocate(5).put(0.toByte()).putInt(this.extra as Int).array())
                    } else {
                        if (variant !== AeadVariant.GCM_SIV_TINK) {
                            throw IllegalStateException("Unknown AesGcmSivParameters.Variant: " + (this.primary as AesGcmSivParameters).variant)
                        }
                        prefix = Bytes.copyFrom(ByteBuffer.allocate(5).put(1.toByte()).putInt(this.extra as Int).array())
                    }
                    return AesGcmSivKey(this.primary as AesGcmSivParameters, prefix)
                }
            }
            throw GeneralSecurityException("Cannot build without parameters and/or key material")
        }

    /**
     * Same rules and prefix layout for AES-SIV. Unlike the other builders, missing parameters or
     * material throw IllegalArgumentException instead of GeneralSecurityException.
     */
    @Throws(GeneralSecurityException::class)
    fun createAesSivKey(): AesSivKey {
        val parameters = this.primary as AesSivParameters?
        if (parameters != null) {
            val material = this.secondary as KeyMaterial?
            if (material != null) {
                val length = (material.bytes as Bytes).data.size
                if (parameters.keySizeBytes != length) {
                    throw GeneralSecurityException("Key size mismatch")
                }
                val noPrefix = AesSivVariant.NO_PREFIX
                val variant = parameters.variant
                if (variant !== noPrefix && (extra as Int?) == null) {
                    throw GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement")
                }
                if (variant === noPrefix && (this.extra as Int?) != null) {
                    throw GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement")
                }
                val prefix: Bytes
                if (variant === noPrefix) {
                    prefix = Bytes.copyFrom(ByteArray(0))
                } else if (variant === AesSivVariant.CRUNCHY) {
                    prefix = Bytes.copyFrom(ByteBuffer.allocate(5).put(0.toByte()).putInt(this.extra as Int).array())
                } else {
                    if (variant !== AesSivVariant.TINK) {
                        throw IllegalStateException("Unknown AesSivParameters.Variant: " + (this.primary as AesSivParameters).variant)
                    }
                    prefix = Bytes.copyFrom(ByteBuffer.allocate(5).put(1.toByte()).putInt(this.extra as Int).array())
                }
                return AesSivKey(this.primary as AesSivParameters, prefix)
            }
        }
        throw IllegalArgumentException("Cannot build without parameters and/or key material")
    }

    /**
     * Same checks for AES-CMAC. LEGACY and CRUNCHY both take the 0-marker prefix, and TINK takes
     * the 1-marker prefix.
     */
    val aesCmacKeyFactory: AesCmacKey
        @Throws(GeneralSecurityException::class)
        get() {
            val parameters = this.primary as AesCmacParameters?
            if (parameters != null) {
                val material = this.secondary as KeyMaterial?
                if (material != null) {
                    val length = (material.bytes as Bytes).data.size
                    if (parameters.keySizeBytes != length) {
                        throw GeneralSecurityException("Key size mismatch")
                    }
                    val noPrefix = MacVariant.CMAC_NO_PREFIX
                    val variant = parameters.variant
                    if (variant !== noPrefix && (this.extra as Int?) == null) {
                        throw GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement")
                    }
                    if (variant === noPrefix && (this.extra as Int?) != null) {
                        throw GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement")
                    }
                    val prefix: Bytes
                    if (variant === noPrefix) {
                        prefix = Bytes.copyFrom(ByteArray(0))
                    } else if (variant !== MacVariant.CMAC_LEGACY && variant !== MacVariant.CMAC_CRUNCHY) {
                        if (variant !== MacVariant.CMAC_TINK) {
                            throw IllegalStateException("Unknown AesCmacParametersParameters.Variant: " + (this.primary as AesCmacParameters).variant)
                        }
                        prefix = Bytes.copyFrom(ByteBuffer.allocate(5).put(1.toByte()).putInt(this.extra as Int).array())
                    } else {
                        prefix = Bytes.copyFrom(ByteBuffer.allocate(5).put(0.toByte()).putInt(this.extra as Int).array())
                    }
                    return AesCmacKey(this.primary as AesCmacParameters, prefix)
                }
            }
            throw GeneralSecurityException("Cannot build without parameters and/or key material")
        }

    /**
     * Looks up the entry map using an EntryKey built from the bytes. A missing key returns the
     * immutable empty list, not null.
     */
    fun lookupByKey(key: ByteArray): List<*> {
        val entryKey = EntryKey(key)
        val list = (this.primary as ConcurrentHashMap<Any, Any?>)[entryKey] as List<*>?
        return list ?: Collections.emptyList<Any>()
    }

    /**
     * Same rules as the CMAC builder, applied to HMAC parameters. LEGACY and CRUNCHY use marker 0
     * and TINK uses marker 1.
     */
    @Throws(GeneralSecurityException::class)
    fun createHmacKey(): HmacKey {
        val parameters = this.primary as HmacParameters?
        if (parameters != null) {
            val material = this.secondary as KeyMaterial?
            if (material != null) {
                val length = (material.bytes as Bytes).data.size
                if (parameters.keySizeBytes != length) {
                    throw GeneralSecurityException("Key size mismatch")
                }
                val noPrefix = MacVariant.HMAC_NO_PREFIX
                val variant = parameters.variant
                if (variant !== noPrefix && (this.extra as Int?) == null) {
                    throw GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement")
                }
                if (variant === noPrefix && (this.extra as Int?) != null) {
                    throw GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement")
                }
                val prefix: Bytes
                if (variant === noPrefix) {
                    prefix = Bytes.copyFrom(ByteArray(0))
                } else if (variant !== MacVariant.HMAC_LEGACY && variant !== MacVariant.HMAC_CRUNCHY) {
                    if (variant !== MacVariant.HMAC_TINK) {
                        throw IllegalStateException("Unknown HmacParameters.Variant: " + (this.primary as HmacParameters).variant)
                    }
                    prefix = Bytes.copyFrom(ByteBuffer.allocate(5).put(1.toByte()).putInt(this.extra as Int).array())
                } else {
                    prefix = Bytes.copyFrom(ByteBuffer.allocate(5).put(0.toByte()).putInt(this.extra as Int).array())
                }
                return HmacKey(this.primary as HmacParameters, prefix)
            }
        }
        throw GeneralSecurityException("Cannot build without parameters and/or key material")
    }

    /**
     * Close notifications run on the same executor as events, errors and text.
     */
    fun notifyClosed() {
        runOnExecutor(ClosedTask(this, 0))
    }

    /**
     * Totals the encoded bits for all segments at `version`. Each segment starts with the
     * count-indicator width plus 4, and data bits are added according to the mode's ordinal. For
     * example, ordinal 6 with 3 characters and an 8-bit count gives 8 + 4 + 3×13 = 51 bits.
     */
    fun computeEncodedLength(version: Version): Int {
        var total = 0
        for (node in primary as ArrayList<ResultNode>) {
            val mode = node.mode
            val countBits = mode.countBits(version)
            var size = countBits + 4
            val length = node.characterLength
            when (mode.ordinal) {
                6 -> size += length * 13
                // For ordinal 2, an odd character count adds 6 bits for the last single character.
                2 -> size = androidx.compose.ui.layout.a_2.x(length, 2, 11, size) + (if (length % 2 == 1) 6 else 0)
                1 -> {
                    var remainderBits = 4
                    val base = androidx.compose.ui.layout.a_2.x(length, 3, 10, size)
                    val rest = length % 3
                    if (rest != 1) {
                        // For ordinal 1, the leftover after groups of three adds 4 bits for one
                        // character, 7 for two and nothing for none.
                        remainderBits = if (rest == 2) 7 else 0
                    }
                    size = base + remainderBits
                }
                4 -> size += node.countIndicator() * 8
                // Ordinal 5 replaces the 4-bit base with a fixed 12 bits after the count width.
                5 -> size = countBits + 12
                else -> {}
            }
            total += size
        }
        return total
    }
}
