package app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.SoundPool
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.collection.LruCache
import androidx.compose.foundation.a_2
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.audio.AudioPlayer
import app.audio.BufferingListener
import app.audio.CompletionListener
import app.audio.ErrorListener
import app.audio.ManagedPlayer
import app.audio.PreparedListener
import app.audio.SeekCompleteListener
import app.audio.SoundLoadListener
import app.audio.SoundPoolEntry
import app.audio.config.AudioContextConfig
import app.audio.config.PluginRef
import app.audio.source.PlayerSource
import app.auth.AuthClient
import app.auth.ServiceCall
import app.auth.error.AuthCallException
import app.core.ConfigStore
import app.core.DefaultPlaylistParserFactory
import app.core.DelayedTask
import app.core.EventInterceptor
import app.core.Flags
import app.core.MeasurementComponent
import app.core.MeasurementLogger
import app.core.MeasurementService
import app.core.TriggerFrontend
import app.extractor.DiscardingTrackSink
import app.extractor.TrackSink
import app.helpers.BitmapSizes
import app.hls.MainPlaylist
import app.hls.PlaylistParser
import app.hls.PlaylistParserFactory
import app.hls.TrackPlaylist
import app.manifest.ManifestParser
import app.manifest.ParserInput
import app.memory.BitmapEntry
import app.memory.CacheValue
import app.memory.StrongCache
import app.memory.WeakCache
import app.offline.CopyableManifest
import app.permissions.PermissionRequester
import app.permissions.PermissionResult
import app.picker.ListenerHolder
import app.picker.OpenSettingsListener
import app.picker.PickerStorage
import app.picker.PickerUtils
import app.picker.ResultListener
import app.picker.ui.R
import app.qr.FieldPolynomial
import app.qr.GaloisField
import app.rx.RxFlow
import app.rx.RxStream
import app.rx.functions.Mapper
import app.rx.internal.Checks
import app.rx.operators.ConcatStream
import app.rx.operators.IterableStream
import app.rx.util.ErrorMode
import app.serialization.Serializer
import app.serialization.SerializerFactory
import app.source.SampleBuffer
import app.subjects.EventSubject
import app.tasks.PostedTask
import app.tasks.TaskTracker
import app.video.TranscodeListener
import app.video.constraints.DurationConstraint
import app.video.constraints.SizeConstraint
import app.video.trim.TrimCallback
import app.video.ui.ActivityRunnable
import coil.memory.MemoryCache
import coil.memory.`RealStrongMemoryCache$cache$1`
import com.obreza.video.edit.TrimmerActivity
import com.google.android.exoplayer2.metadata.emsg.EventMessage
import com.google.android.gms.internal.auth.zze
import com.google.android.gms.internal.auth.zzf
import com.google.android.gms.internal.measurement.zzda
import com.google.android.gms.internal.measurement.zzo
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService
import com.google.android.gms.measurement.internal.zzog
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.util.concurrent.FutureCallback
import com.google.crypto.tink.shaded.protobuf.w0_2
import com.tbruyelle.rxpermissions3.RxPermissionsFragment
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.IOException
import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import kotlin.reflect.KType
import zendesk.belvedere.ImageStream

/**
 * Multi-purpose holder whose behaviour depends on [tag]; [first] and [second] hold the state
 * used by the variant selected by the tag.
 */
class TaggedHolder : StrongCache, zzo, FutureCallback<Any?>, EventInterceptor, Mapper, ManifestParser, ServiceCall,
    AudioPlayer, OnCompleteListener<Any?>, TranscodeListener, ResultListener, PlaylistParserFactory {

    val tag: Int
    var first: Any? = null
    var second: Any? = null

    constructor(tag: Int) {
        this.tag = tag
    }

    /**
     * The Boolean argument is not stored.
     */
    constructor(tag: Int, o1: Any?, aBoolean: Boolean, o2: Any?) : this(tag) {
        first = o1
        second = o2
    }

    /**
     * The arguments are stored in reverse order: obj goes into second and obj2 into first.
     */
    constructor(obj: Any?, obj2: Any?, tag: Int) : this(tag) {
        this.second = obj
        this.first = obj2
    }

    constructor(store: ConfigStore, key: String) : this(7) {
        this.first = key
        this.second = store
    }

    constructor(frontend: TriggerFrontend, trigger: zzog) : this(8) {
        this.first = trigger
        this.second = frontend
    }

    constructor(c2: MeasurementComponent) : this(9) {
        this.second = c2
    }

    constructor(c2: AppMeasurementDynamiteService, d: zzda) : this(10) {
        this.second = c2
        this.first = d
    }

    /**
     * Every MediaPlayer callback is forwarded to the ManagedPlayer. Audio attributes are applied
     * from its current config.
     */
    constructor(d: ManagedPlayer) : this(16) {
        this.first = d
        this.second = MediaPlayer().also {
            it.setOnPreparedListener(PreparedListener(d, 0))
            it.setOnCompletionListener(CompletionListener(d, 0))
            it.setOnSeekCompleteListener(SeekCompleteListener(d))
            it.setOnErrorListener(ErrorListener(d, 0))
            it.setOnBufferingUpdateListener(BufferingListener(d))
            it.setAudioAttributes(d.audioConfig.buildAttributes())
        }
    }

    constructor(context: Context) : this(24) {
        this.first = context.applicationContext
        this.second = PickerStorage(context, Build.VERSION.SDK_INT)
    }

    constructor() : this(5) {
        // One 512-byte buffer is reused for every message, and the stream writes into it.
        val stream = ByteArrayOutputStream(512)
        first = stream
        second = DataOutputStream(stream)
    }

    /**
     * The generator cache is seeded with the constant polynomial 1 as degree 0, and
     * computeErrorCorrection extends it on demand.
     */
    constructor(d: GaloisField) : this(29) {
        this.first = d
        this.second = ArrayList<FieldPolynomial>().also {
            it.add(FieldPolynomial(d, intArrayOf(1)))
        }
    }

    constructor(c2: Context, y: DefaultPlaylistParserFactory, d: ListenerHolder) : this(25) {
        this.second = c2
        this.first = d
    }

    /**
     * Tag 2 stores a ConcurrentHashMap. Every other tag stores a ClassCacheValue, which
     * getOrCreateInstance reads only under tag 0.
     */
    constructor(d: SerializerFactory, i: Int) : this(i) {
        when (this.tag) {
            2 -> {
                this.first = d
                this.second = ConcurrentHashMap<Class<*>, Any>()
            }

            else -> {
                this.first = d
                this.second = ClassCacheValue()
            }
        }
    }

    constructor(i: Int, d: WeakCache) : this(6) {
        this.first = d
        this.second = `RealStrongMemoryCache$cache$1`(i, this)
    }

    /**
     * Tag 3 stores a ConcurrentHashMap. Every other tag stores a ClassCacheValue, which
     * getOrComputeResult reads only under tag 1.
     */
    constructor(d: Function2<KClass<*>, ArrayList<KType>, Serializer?>, i: Int) : this(i) {
        when (this.tag) {
            3 -> {
                this.first = d
                this.second = ConcurrentHashMap<Class<*>, Any>()
            }

            else -> {
                this.first = d
                this.second = ClassCacheValue()
            }
        }
    }

    constructor(d: PluginRef) : this(17) {
        this.first = d
        this.second = HashMap<AudioAttributes, SoundPoolEntry>()
    }

    /**
     * Linear search over parallel arrays of track types and buffers. An unmatched type is logged,
     * and its samples go to a sink that discards them.
     */
    fun track(type: Int): TrackSink {
        var i = 0
        while (true) {
            val trackTypes = first as IntArray
            if (i >= trackTypes.size) {
                break
            }
            if (type == trackTypes[i]) {
                return (second as Array<SampleBuffer>)[i]
            }
            i++
        }
        Log.e("BaseMediaChunkOutput", "Unmatched track of type: $type")
        return DiscardingTrackSink()
    }

    fun sendUriSources() {
        val service = (second as TriggerFrontend).service as MeasurementService
        val prefs = service.prefs
        MeasurementService.checkInitialized(prefs)
        val sources = prefs.uriSources()
        val trigger = first as zzog
        // The trigger's entry is added to the shared map before it is written out. Keys and
        // timestamps are stored as parallel arrays in the same index order.
        sources.put(trigger.h, trigger.g)
        val prefs2 = service.prefs
        MeasurementService.checkInitialized(prefs2)
        val ints = IntArray(sources.size())
        val jArr = LongArray(sources.size())
        for (i in 0 until sources.size()) {
            ints[i] = sources.keyAt(i)
            // Every value in the map must be a Long, or this cast throws.
            jArr[i] = sources.valueAt(i) as Long
        }
        val bundle = Bundle()
        bundle.putIntArray("uriSources", ints)
        bundle.putLongArray("uriTimestamps", jArr)
        prefs2.uriSourcesPref.save(bundle)
    }

    override fun put(key: MemoryCache.Key, bitmap: Bitmap, map: Map<String, Any>) {
        val size = BitmapSizes.allocationSize(bitmap)
        val cache: LruCache<MemoryCache.Key, BitmapEntry> = second as `RealStrongMemoryCache$cache$1`
        // Bitmaps larger than the strong cache's whole capacity go to the weak cache. Any strong
        // entry for the key is removed so an older bitmap cannot be returned for it.
        if (size <= cache.maxSize()) {
            cache.put(key, BitmapEntry(bitmap, map, size))
        } else {
            cache.remove(key)
            (first as WeakCache).put(key, bitmap, map, size)
        }
    }

    override fun apply(o1: Any?): Any {
        val requester = second as PermissionRequester
        val permissions = first as Array<String>
        val newArrayList = ArrayList<Any>(permissions.size)
        val newArrayList2 = ArrayList<String>()
        val fragmentLazy = requester.fragmentLazy
        for (permission in permissions) {
            val activity: Context = fragmentLazy.get().activity
                ?: throw IllegalStateException("This fragment must be attached to an activity.")
            // Already granted permissions (0 is PERMISSION_GRANTED) and policy-revoked ones
            // produce a result without asking the user.
            if (activity.checkSelfPermission(permission) == 0) {
                newArrayList.add(RxStream.just(PermissionResult(permission, true, false)))
            } else {
                val fragment: Fragment = fragmentLazy.get()
                val activity1: Context = fragment.activity
                    ?: throw IllegalStateException("This fragment must be attached to an activity.")
                if (activity1.packageManager
                        .isPermissionRevokedByPolicy(permission, fragment.activity!!.packageName)
                ) {
                    newArrayList.add(RxStream.just(PermissionResult(permission, false, false)))
                } else {
                    // A subject already registered for a permission is reused, so a permission
                    // already being requested is not added to the request again.
                    var subject = fragmentLazy.get().mSubjects[permission] as EventSubject?
                    if (subject == null) {
                        newArrayList2.add(permission)
                        subject = EventSubject()
                        fragmentLazy.get().mSubjects[permission] = subject
                    }
                    newArrayList.add(subject)
                }
            }
        }

        // Only permissions without an existing subject are requested, all in one call with request
        // code 42.
        if (newArrayList2.isNotEmpty()) {
            val strs = newArrayList2.toTypedArray()
            val fragment: RxPermissionsFragment = fragmentLazy.get()
            TextUtils.join(", ", strs)
            fragmentLazy.get().requestPermissions(strs, 42)
        }

        // Results are concatenated in the order of the permissions array.
        val source = IterableStream(newArrayList, 1)
        val bufferSize = RxFlow.BUFFER_SIZE
        Checks.verifyPositive(bufferSize, "bufferSize")
        return ConcatStream(source, bufferSize, ErrorMode.IMMEDIATE)
    }

    override fun callService(iBinder: IBinder): Any? {
        val service: zzf = zze.zzb(iBinder)
        // A null bundle is reported as IOException. A false booleanResult throws with the "Error"
        // string, and success returns null.
        val result = service.zzd(first as String, second as Bundle)
        if (result == null) {
            AuthClient.logger.log("Service call returned null.", *arrayOfNulls<Any>(0))
            throw IOException("Service unavailable.")
        }
        val string = result.getString("Error")
        if (!result.getBoolean("booleanResult")) {
            throw AuthCallException(string)
        }
        return null
    }

    override fun parsePlaylist(uri: Uri, o: ParserInput): Any {
        val playlistData = (first as ManifestParser).parsePlaylist(uri, o) as CopyableManifest
        // The manifest is copied with the keys only when the list is non-null and non-empty.
        // Otherwise the parsed manifest is returned unchanged.
        val keys = second as List<*>?
        return if (keys != null && !keys.isEmpty()) playlistData.copy(keys) as CopyableManifest else playlistData
    }

    override fun createPlaylistParser(): ManifestParser {
        // The wrapping holder uses tag 12 and carries this holder's keys list, so the filtering in
        // parsePlaylist applies to the new parser.
        return TaggedHolder(12, (first as DefaultPlaylistParserFactory).createPlaylistParser(), false, second as List<*>?)
    }

    override fun setLooping2(z: Boolean) {
        (second as MediaPlayer).setLooping(z)
    }

    override fun isDurationZero(): Boolean {
        // An unknown duration (null) counts as zero.
        val i = getDuration()
        return i == null || i.toInt() == 0
    }

    override fun onProgress(d: Double) {
        Log.d("VideoOptions", "onProgress = $d")
    }

    /**
     * The holder's listener is cleared only after the headers are forwarded.
     */
    override fun setRequestHeaders(map: HashMap<*, *>) {
        (first as ResultListener).setRequestHeaders(map)
        (second as ListenerHolder).listener = null
    }

    override fun getCurrentPosition(): Int? {
        return (second as MediaPlayer).currentPosition
    }

    override fun getDuration(): Int? {
        // MediaPlayer reports -1 when no duration is available, and that becomes null.
        return (second as MediaPlayer).getDuration().takeIf { it != -1 }
    }

    override fun configureAudio(config: AudioContextConfig) {
        val player = second as MediaPlayer
        player.setAudioAttributes(config.buildAttributes())
        if (config.stayAwake) {
            val context = (first as ManagedPlayer).plugin.context
            // Wake mode 1 is PowerManager.PARTIAL_WAKE_LOCK. It is set only when stayAwake is on.
            player.setWakeMode(context.applicationContext, 1)
        }
    }

    override fun setDataSource(source: PlayerSource) {
        // MediaPlayer accepts a data source only in the idle state, so the player is reset first.
        reset()
        source.applyTo(second as MediaPlayer)
    }

    override fun reportFailure(exception: Exception) {
        Log.d("VideoOptions", "onFailed()")
        val listener = first as TrimCallback?
        if (listener != null) {
            exception.message
            val activity = listener as TrimmerActivity
            w0_2.i(activity, ActivityRunnable(activity, 3))
        }
    }

    override fun setVolume2(f1: Float, f2: Float) {
        (second as MediaPlayer).setVolume(f1, f2)
    }

    /**
     * Only the strong cache is consulted here.
     */
    override fun get2(key: MemoryCache.Key): CacheValue? {
        val entry = (second as `RealStrongMemoryCache$cache$1`).get(key) as BitmapEntry?
        return if (entry != null) CacheValue(entry.bitmap, entry.extras) else null
    }

    override fun wrapParser(i: MainPlaylist, j1: TrackPlaylist): ManifestParser {
        return TaggedHolder(12, PlaylistParser(i, j1), false, second as List<*>?)
    }

    override fun setPlaybackRate(f: Float) {
        val player = second as MediaPlayer
        player.setPlaybackParams(player.getPlaybackParams().setSpeed(f))
    }

    fun getOrCreateSoundPool(config: AudioContextConfig) {
        val attributes = config.buildAttributes()
        val pools = second as HashMap<AudioAttributes, SoundPoolEntry>
        // One SoundPool is kept per distinct AudioAttributes, each allowing up to 32 simultaneous
        // streams.
        if (!pools.containsKey(attributes)) {
            val pool = SoundPool.Builder().setAudioAttributes(attributes).setMaxStreams(32).build()
            (first as PluginRef).log("Create SoundPool with $attributes")
            val entry = SoundPoolEntry(pool)
            pool.setOnLoadCompleteListener(SoundLoadListener(this, entry))
            pools.put(attributes, entry)
        }
    }

    override fun onComplete(task: Task<Any?>) {
        val tracker = first as TaskTracker
        val source = second as TaskCompletionSource<*>
        // Removal happens under the tracker's lock, which guards pendingSources.
        synchronized(tracker.lock) {
            tracker.pendingSources.remove(source)
        }
    }

    override fun onCompleted() {
        Log.d("VideoOptions", "onCompleted()")
        val listener = first as TrimCallback?
        if (listener != null) {
            val activity = listener as TrimmerActivity
            val uri = second as Uri
            w0_2.i(activity, UriRunnable(activity, uri, 2))
        }
    }

    override fun onFailure(th: Throwable) {
        val frontend = second as TriggerFrontend
        frontend.checkWorkerThread()
        frontend.registering = false
        val service = frontend.service as MeasurementService
        val classifyErrors = service.config.isEnabled(null, Flags.CLASSIFY_TRIGGER_ERRORS)
        // Error classes before the decrement are 1 (retriable), 2 (back off) and 3 (drop). Without
        // the flag, or when the message is null, the class stays 2.
        var i = 2
        if (classifyErrors) {
            val message = th.message
            frontend.backgroundRestricted = false
            if (message != null) {
                // IllegalStateException, "garbage collected" messages and
                // ServiceUnavailableException count as retriable. Only a SecurityException not
                // ending in READ_DEVICE_CONFIG drops the URI.
                if (th !is IllegalStateException && !message.contains("garbage collected")
                    && th.javaClass.simpleName != "ServiceUnavailableException"
                ) {
                    if (th is SecurityException && !message.endsWith("READ_DEVICE_CONFIG")) {
                        i = 3
                    }
                } else {
                    if (message.contains("Background")) {
                        frontend.backgroundRestricted = true
                    }
                    i = 1
                }
            }
        }
        i--
        val trigger = first as zzog
        val logger = service.logger
        if (i != 0) {
            // A dropped URI still has its sources persisted, and the next trigger is registered
            // immediately.
            if (i != 1) {
                MeasurementService.checkReady(logger)
                val appId = MeasurementLogger.safeArg(service.identity().appId())
                logger.error.logWithArgs("registerTriggerAsync failed. Dropping URI. App ID, Throwable", appId, th)
                sendUriSources()
                frontend.retryDelay = 1
                frontend.registerNextTrigger()
                return
            }
            frontend.pendingTriggers().add(trigger)
            // Once the delay exceeds the flag's maximum, it resets to 1 and nothing is scheduled.
            // The trigger stays queued for a later attempt.
            if (frontend.retryDelay > (Flags.MAX_TRIGGER_RETRY_DELAY.get(null) as Int)) {
                frontend.retryDelay = 1
                MeasurementService.checkReady(logger)
                val appId = MeasurementLogger.safeArg(service.identity().appId())
                val error = MeasurementLogger.safeArg(th.toString())
                logger.warn.logWithArgs("registerTriggerAsync failed. May try later. App ID, throwable", appId, error)
                return
            }
            MeasurementService.checkReady(logger)
            val appId = MeasurementLogger.safeArg(service.identity().appId())
            val delay = MeasurementLogger.safeArg(frontend.retryDelay.toString())
            val error = MeasurementLogger.safeArg(th.toString())
            logger.warn.logWithThreeArgs("registerTriggerAsync failed. App ID, delay in seconds, throwable", appId, delay, error)
            val delaySeconds = frontend.retryDelay
            if (frontend.retryTask == null) {
                frontend.retryTask = DelayedTask(frontend, service, 1)
            }
            // Exponential backoff: delays run 1 s, 2 s, 4 s and so on, doubling after each
            // scheduled retry. A single DelayedTask is created lazily and reused.
            frontend.retryTask!!.schedule(delaySeconds * 1000L)
            val current = frontend.retryDelay
            frontend.retryDelay = current + current
            return
        }
        MeasurementService.checkReady(logger)
        val appId = MeasurementLogger.safeArg(service.identity().appId())
        val error = MeasurementLogger.safeArg(th.toString())
        logger.warn.logWithArgs("registerTriggerAsync failed with retriable error. Will try later. App ID, throwable", appId, error)
        // A retriable error re-queues the trigger without scheduling a retry, and the backoff
        // restarts from 1.
        frontend.retryDelay = 1
        frontend.pendingTriggers().add(trigger)
    }

    /**
     * Success persists the sources and resets the backoff before moving on to the next trigger.
     */
    override fun onSuccess(obj: Any?) {
        val frontend = second as TriggerFrontend
        frontend.checkWorkerThread()
        sendUriSources()
        frontend.registering = false
        frontend.retryDelay = 1
        val logger = (frontend.service as MeasurementService).logger
        MeasurementService.checkReady(logger)
        logger.verbose.logWithArg((first as zzog).f, "Successfully registered trigger URI")
        frontend.registerNextTrigger()
    }

    fun getDurationArgs(): Array<String> {
        val min = (second as DurationConstraint).min
        val max = (second as DurationConstraint).max
        // The order is min, then max.
        val values = arrayOf<Long>(min, max)
        return values.map { it.toString() }.toTypedArray()
    }

    override fun pause() {
        (second as MediaPlayer).pause()
    }

    override fun prepare() {
        (second as MediaPlayer).prepareAsync()
    }

    /**
     * Reed–Solomon-style encode in place: the first iArr.size - i entries are data and the last i
     * entries are overwritten with the remainder. For example, i = 2 and iArr of size 5 gives 3
     * data bytes and 2 check bytes. An i of 0, or no data bytes left, is rejected.
     */
    fun computeErrorCorrection(i: Int, iArr: IntArray) {
        if (i == 0) {
            throw IllegalArgumentException("No error correction bytes")
        }
        val length = iArr.size - i
        if (length <= 0) {
            throw IllegalArgumentException("No data bytes provided")
        }
        val second = second as ArrayList<FieldPolynomial>
        val size = second.size
        val field = first as GaloisField
        // Generator polynomials are cached by degree. Each new degree d multiplies the previous
        // one by (x + expTable[d - 1 + generatorBase]), so later calls with the same or a smaller
        // i reuse them.
        if (i >= size) {
            var last = a_2.p(1, second) as FieldPolynomial
            for (degree in second.size..i) {
                val coefficients = IntArray(2)
                coefficients[0] = 1
                coefficients[1] = field.expTable[degree - 1 + field.generatorBase]
                last = last.multiply(FieldPolynomial(field, coefficients))
                second.add(last)
            }
        }
        val divisor = second.get(i)
        var newCoefficients = IntArray(length)
        System.arraycopy(iArr, 0, newCoefficients, 0, length)
        if (length == 0) {
            throw IllegalArgumentException()
        }
        // Strip leading zero coefficients
        if (length > 1 && newCoefficients[0] == 0) {
            var firstNonZero = 1
            while (firstNonZero < length && newCoefficients[firstNonZero] == 0) {
                firstNonZero++
            }
            newCoefficients = if (firstNonZero == length) {
                intArrayOf(0)
            } else {
                val trimmed = IntArray(length - firstNonZero)
                System.arraycopy(newCoefficients, firstNonZero, trimmed, 0, trimmed.size)
                trimmed
            }
        }

        if (i < 0) {
            throw IllegalArgumentException()
        }

        // The array is i slots longer than the data, and the trailing i slots start at zero.
        val shifted = IntArray(newCoefficients.size + i)
        for (index in newCoefficients.indices) {
            shifted[index] = field.multiply(newCoefficients[index], 1)
        }
        var remainder = FieldPolynomial(field, shifted)

        if (field != divisor.field) {
            throw IllegalArgumentException("GenericGFPolys do not have same GenericGF field")
        }
        if (divisor.isZero()) {
            throw IllegalArgumentException("Divide by 0")
        }
        val inverse = field.inverse(divisor.getCoefficient(divisor.getDegree()))
        var quotient = field.zero
        // Polynomial long division over the field. Each step cancels the current leading term of
        // the remainder, and only the remainder is kept afterwards.
        while (remainder.getDegree() >= divisor.getDegree() && !remainder.isZero()) {
            val degreeDiff = remainder.getDegree() - divisor.getDegree()
            val scale = field.multiply(remainder.getCoefficient(remainder.getDegree()), inverse)
            val term = divisor.multiplyByMonomial(degreeDiff, scale)
            quotient = quotient.addOrSubtract(field.buildMonomial(degreeDiff, scale))
            remainder = remainder.addOrSubtract(term)
        }
        val coefficients = arrayOf(quotient, remainder)[1].coefficients
        // A remainder shorter than i is left-padded with zeros. For example, with i = 2 and a
        // one-coefficient remainder, iArr[length] becomes 0 and the coefficient goes to
        // iArr[length + 1].
        val size2 = i - coefficients.size
        for (index in 0 until size2) {
            iArr[length + index] = 0
        }
        System.arraycopy(coefficients, 0, iArr, length + size2, coefficients.size)
    }

    fun serializeEventMessage(em: EventMessage): ByteArray {
        (first as ByteArrayOutputStream).reset()
        try {
            (second as DataOutputStream).apply {
                // Layout: scheme bytes, NUL, value bytes (empty when null), NUL, duration and id
                // as big-endian longs, then the raw message data.
                writeBytes(em.schemeIdUri)
                writeByte(0)
                writeBytes(em.value ?: "")
                writeByte(0)
                writeLong(em.durationMs)
                writeLong(em.id)
                write(em.messageData)
                flush()
            }
            return (first as ByteArrayOutputStream).toByteArray()
        } catch (e: IOException) {
            // Only the in-memory stream is written, so an IOException is rethrown unchecked.
            throw RuntimeException(e)
        }
    }

    override fun release() {
        (second as MediaPlayer).apply {
            // The player is reset before it is released.
            reset()
            release()
        }
    }

    override fun reset() {
        (second as MediaPlayer).reset()
    }

    fun getOrCreateInstance(c: KClass<*>): Serializer? {
        when (tag) {
            0 -> {
                val holder = (second as ClassCacheValue).get(c.java) as SoftRefHolder
                var cached: Any? = holder.reference.get()
                if (cached == null) {
                    // Double-checked under the per-class holder. The soft reference can be cleared
                    // by GC at any time, so the serializer may be rebuilt later.
                    synchronized(holder) {
                        cached = holder.reference.get()
                        if (cached == null) {
                            // The nullable serializer is wrapped so that a null result is cached
                            // as well.
                            cached = CachedSerializer((first as SerializerFactory).invoke(c) as Serializer?)
                            holder.reference = SoftReference(cached)
                        }
                    }
                }
                return (cached as CachedSerializer).serializer
            }

            else -> {
                val map = second as ConcurrentHashMap<Class<*>, Any>
                val key = c.java
                var cached = map.get(key)
                if (cached == null) {
                    cached = CachedSerializer((first as SerializerFactory).invoke(c) as Serializer?)
                    // putIfAbsent makes concurrent callers share one instance. The factory itself
                    // may still run more than once.
                    val existing = map.putIfAbsent(key, cached)
                    if (existing != null) {
                        cached = existing
                    }
                }
                return (cached as CachedSerializer).serializer
            }
        }
    }

    override fun seekTo(i1: Int) {
        (second as MediaPlayer).seekTo(i1)
    }

    override fun start() {
        // Setting a non-zero speed through playback params starts a prepared or paused
        // MediaPlayer, so start() is not called separately.
        setPlaybackRate((first as ManagedPlayer).rate)
    }

    override fun stop() {
        (second as MediaPlayer).stop()
    }

    fun getOrComputeResult(c: KClass<*>, list: ArrayList<KType>): Result<Serializer?> {
        val entry = when (tag) {
            1 -> {
                val holder = (second as ClassCacheValue).get(c.java) as SoftRefHolder
                var cached: Any? = holder.reference.get()
                if (cached == null) {
                    synchronized(holder) {
                        cached = holder.reference.get()
                        if (cached == null) {
                            cached = ParametrizedEntry()
                            holder.reference = SoftReference(cached)
                        }
                    }
                }
                cached as ParametrizedEntry
            }

            else -> {
                val map = second as ConcurrentHashMap<Class<*>, Any>
                val key = c.java
                var cached = map.get(key)
                if (cached == null) {
                    cached = ParametrizedEntry()
                    val existing = map.putIfAbsent(key, cached)
                    if (existing != null) {
                        cached = existing
                    }
                }
                cached as ParametrizedEntry
            }
        }
        // Results are cached per list of type arguments. Failures are stored as failed Results and
        // are returned again without recomputing.
        val keys = list.map { TypeKey(it) }
        val results = entry.results as ConcurrentHashMap<List<TypeKey>, Result<Serializer?>>
        var result = results.get(keys)
        if (result == null) {
            val computed = runCatching {
                (first as Function2<KClass<*>, ArrayList<KType>, Any?>).invoke(c, list) as Serializer?
            }
            // When another thread stored a result first, that result wins.
            result = results.putIfAbsent(keys, computed) ?: computed
        }
        return result
    }

    override fun trimMemory(i1: Int) {
        val cache: LruCache<MemoryCache.Key, BitmapEntry> = second as `RealStrongMemoryCache$cache$1`
        // Level 40 and above (TRIM_MEMORY_BACKGROUND and higher) empties the cache. Levels 10–19
        // halve it, and other levels leave it unchanged.
        if (i1 >= 40) {
            cache.evictAll()
        } else if (i1 in 10 until 20) {
            cache.trimToSize(cache.size() / 2)
        }
    }

    fun getSizeConstraint(): SizeConstraint {
        return first as SizeConstraint
    }

    fun logEvent(j: Long, str: String, str2: String, bundle: Bundle) {
        // A RemoteException from the interceptor is not rethrown. It is logged only when the
        // service reference is non-null.
        try {
            (first as zzda).zze(str, str2, bundle, j)
        } catch (remoteException: RemoteException) {
            val service = (second as AppMeasurementDynamiteService).a
            if (service != null) {
                val logger = service.logger
                MeasurementService.checkReady(logger)
                logger.warn.logWithArg(remoteException, "Event interceptor threw exception")
            }
        }
    }

    fun showPermissionRationale() {
        val activity: FragmentActivity? = (first as ImageStream).activity
        if (activity != null) {
            PickerUtils.showSnackbar(
                activity.findViewById<View>(android.R.id.content) as ViewGroup,
                activity.getString(R.string.belvedere_permissions_rationale),
                activity.getString(R.string.belvedere_navigate_to_settings),
                OpenSettingsListener(activity, 0)
            )
        }
    }

    fun runOnDecorView(arrayList: ArrayList<*>) {
        val activity: Activity? = (first as ImageStream).activity
        // Nothing is posted while the activity is changing configuration.
        if (activity != null && !activity.isChangingConfigurations) {
            val decorView: View = activity.window.decorView as ViewGroup
            decorView.post(PostedTask(16, this, arrayList, activity, decorView, false))
        }
    }

    fun getSizeArgs(): Array<String> {
        // The order is minWidth, minHeight, maxWidth, maxHeight.
        return arrayOf<Int>(
            getSizeConstraint().minWidth,
            getSizeConstraint().minHeight,
            getSizeConstraint().maxWidth,
            getSizeConstraint().maxHeight
        ).map { it.toString() }.toTypedArray()
    }

    override fun zza(s: String): String? {
        // Returns null when the app has no values or the key is absent.
        val values = (second as ConfigStore).valuesByApp.get(first as String) as Map<*, *>?
        if (values != null && values.containsKey(s)) {
            return values.get(s) as String?
        }
        return null
    }

    companion object {
        @JvmStatic
        fun createGalleryIntent(objArr: ArrayList<String>, z: Boolean): Intent {
            PickerUtils.log("Belvedere", "Gallery Intent, using 'ACTION_OPEN_DOCUMENT'")
            val intent = Intent("android.intent.action.OPEN_DOCUMENT")
            intent.type = "*/*"
            intent.addCategory("android.intent.category.OPENABLE")
            intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", z)
            if (!objArr.isEmpty()) {
                intent.putExtra(
                    "android.intent.extra.MIME_TYPES", objArr.toTypedArray()
                )
            }
            return intent
        }
    }
}
