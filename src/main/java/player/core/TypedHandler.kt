/*
 * Adapts one object to many unrelated callback roles by storing a role-specific object in a shared
 * delegate field, chosen by whichever constructor builds it, along with an integer type code. Each
 * method casts that delegate to the type it needs, so a method only works on an instance built
 * with the matching delegate, and a mismatch fails at the cast. The type code picks a branch only
 * in handleEvent and accept; the other methods rely on the delegate alone. The roles are
 * measurement event logging and stored URIs, bitmap caching, restore-credential and launch service
 * calls, track labels, DASH manifest load callbacks, cipher lookup, preference storage, key-value
 * records, log routing and network transport naming.
 */
package player.core

import binding.Binding
import logging.LogChannel
import support.ConfigFlags
import support.ConsentStatus
import support.ConsentStatuses
import support.DateParser
import support.EventComponent
import support.MeasurementBridge
import support.MeasurementService
import support.ServiceComponent
import source.LoadEventInfo
import source.ManifestStaleException
import castlaunch.LaunchParams
import castcallbacks.CastTasks
import castcallbacks.LaunchCallback
import castclient.CastClientImpl
import castclient.CastServiceProxy
import blockstore.RestoreCredentialCallback
import blockstore.RestoreCredentialClient
import blockstore.RestoreCredentialServiceProxy
import upstream.CleartextNotPermittedException
import upstream.ImageFetcher
import upstream.LoadErrorAction
import upstream.Loadable
import upstream.Loader
import upstream.LoaderCallback
import upstream.ParsingLoadable
import upstream.UnexpectedLoaderException
import util.Assertions
import util.Util2
import media.Format2
import media.MediaConstants
import media.TrackGroupArray
import memory.BitmapStrongCache
import memory.BitmapWeakCache
import memory.CachedValue
import listeners.BindingListener
import descriptors.DescriptorProvider
import drm.SchemeProvider
import crypto.EnginePolicy
import crypto.EngineWrapper
import graphics.BitmapSizes
import store.EntryStore
import store.EntryStores
import json.JsonException
import record.KeyValueRecord
import dash.DashMediaSource
import dash.Iso8601Parser
import dash.UtcTimestampCallback
import dashmanifest.DashManifest
import callbacks.CallbackResult
import callbacks.EventLogTask
import session.SessionStore
import imagecache.MemoryLruCache
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Bitmap
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import coil.memory.MemoryCache
import com.google.android.exoplayer2.ui.R
import com.google.android.exoplayer2.ui.Y_2
import com.google.android.gms.auth.blockstore.restorecredential.CreateRestoreCredentialRequest
import com.google.android.gms.common.api.internal.v_2
import com.google.android.gms.internal.ads.zzdde
import com.google.android.gms.internal.ads.zzgay
import com.google.android.gms.internal.auth_blockstore.zza
import com.google.android.gms.internal.auth_blockstore.zzc
import com.google.android.gms.internal.cast.zzah
import com.google.android.gms.internal.measurement.zzr
import com.google.android.gms.internal.mlkit_vision_barcode.zzjb
import com.google.android.gms.internal.mlkit_vision_barcode.zzje
import com.google.android.gms.internal.mlkit_vision_barcode.zzjt
import com.google.android.gms.internal.mlkit_vision_barcode.zzlm
import com.google.android.gms.internal.mlkit_vision_barcode.zzlr
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.io.FileDescriptor
import java.io.FileNotFoundException
import java.io.IOException
import java.lang.reflect.Field
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.security.Security
import java.util.Locale
import java.util.Objects
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.NoSuchPaddingException

class TypedHandler : BitmapStrongCache, BindingListener, zzgay, zzlm, DescriptorProvider,
    zzr, LoaderCallback, v_2, OnCompleteListener<Any>, SchemeProvider, Y_2, EnginePolicy {

    /**
     * Set by every constructor; only handleEvent (9 versus anything else) and accept (16 versus
     * anything else) branch on it.
     */
    val type: Int
    /**
     * The single piece of state that every role shares; its runtime class decides which methods
     * can be called without a cast failure.
     */
    var delegate: Any? = null

    /**
     * Sets only the type code and leaves delegate null, so methods that cast delegate cannot be
     * used on this instance.
     */
    constructor(type: Int, flag: Boolean) {
        this.type = type
    }

    /**
     * Pairs any delegate with any type code; fromStatusCode uses it with a consent status and type
     * 7.
     */
    constructor(delegate: Any?, type: Int) {
        this.type = type
        this.delegate = delegate
    }

    constructor(component: ServiceComponent) {
        type = 8
        // A null component is rejected here rather than at the first event. The two constructors
        // below do the same.
        Objects.requireNonNull(component)
        this.delegate = component
    }

    constructor(component: EventComponent) {
        type = 9
        Objects.requireNonNull(component)
        this.delegate = component
    }

    constructor(bridge: MeasurementBridge) {
        type = 10
        Objects.requireNonNull(bridge)
        this.delegate = bridge
    }

    constructor(bundle: Bundle) {
        type = 18
        // The delegate is whatever zzah.zza returns for this bundle and the status-code map key.
        delegate = zzah.zza(bundle, "com.google.android.gms.cast.MAP_CAST_STATUS_CODES_TO_CAST_REASON_CODES")
    }

    constructor(spec: String) {
        type = 4
        // Backs storeObject, addEntry and clearKey.
        delegate = EntryStores.create(spec)
    }

    constructor(activity: Activity) {
        type = 26
        if (TextUtils.isEmpty("com.auth0.authentication.storage")) {
            throw IllegalArgumentException("The SharedPreferences name is invalid.")
        }
        // Mode 0 opens the preferences privately to the app; getPref, setPref, removePref,
        // setLongPref and setCredentialsCanRefresh all use this object.
        val sharedPreferences = activity.getSharedPreferences("com.auth0.authentication.storage", 0)
        delegate = sharedPreferences
    }

    constructor(type: Int) {
        this.type = type
        // Type 21 gives the KeyValueRecord that getValue, putValue and mergeFrom expect, 28 gives
        // a concurrent map, and every other code gives a SparseArray.
        when (type) {
            21 -> delegate = KeyValueRecord()
            28 -> delegate = ConcurrentHashMap<Any, Any>()
            else -> delegate = SparseArray<Any>()
        }
    }

    constructor(context: Context) {
        this.type = 24
        val systemService = context.getSystemService("activity") as ActivityManager
        // One seventh of the app's memory class, using the large heap class when the app requests it.
        val maxSize = ((if ((context.applicationInfo.flags and 0x100000) != 0) systemService.largeMemoryClass
        else systemService.memoryClass) * 1048576L / 7L).toInt()
        // For a memory class of 256, the size is 256 × 1048576 / 7 = 38347922. The product is
        // computed as a Long, so it cannot overflow Int before the division.
        delegate = MemoryLruCache(maxSize, 1)
    }

    constructor(resources: Resources) {
        type = 23
        // Supplies the strings for getRoleDescription and joinNonEmpty, and through them for
        // getTrackLabel.
        this.delegate = resources
    }

    constructor(accessibleField: Field) {
        type = 14
        this.delegate = accessibleField
        // Access checks are turned off once, at construction, so later reflective use of the
        // stored field does not repeat the call.
        accessibleField.setAccessible(true)
    }

    /**
     * Copies every key from the other record into this one through putValue, so where both records
     * share a key, the other's value wins. A null argument does nothing. Both locks are held for
     * the whole copy, this instance's first.
     */
    fun mergeFrom(other: TypedHandler?) {
        if (other != null) {
            synchronized(this) {
                synchronized(other) {
                    val keys = (other.delegate as KeyValueRecord).keys()
                    var index = 0
                    while (index < keys.items.size) {
                        val key = keys.items.get(index) as String
                        putValue(key, other.getValue(key))
                        index++
                    }
                }
            }
        }
    }

    /**
     * Type 9 accepts only an empty appId and logs an "_err" event with origin "auto" stamped with
     * the current time. Other types need a non-empty appId and post the logging to the bridge's
     * scheduler, so it runs later rather than on the caller's thread.
     */
    fun handleEvent(appId: String?, name: String?, params: Bundle?) {
        when (type) {
            9 -> {
                val empty = TextUtils.isEmpty(appId)
                val component = delegate as EventComponent
                if (!empty) {
                    throw IllegalStateException("Unexpected call on client side")
                }
                component.logEvent("auto", "_err", params, true, true, System.currentTimeMillis())
            }

            else -> {
                val empty = TextUtils.isEmpty(appId)
                val bridge = delegate as MeasurementBridge
                if (empty) {
                    val service = bridge.service
                    // With no service there is no logger, so the event is dropped without any
                    // trace.
                    if (service != null) {
                        val logger = service.logger
                        MeasurementService.checkActive(logger)
                        logger.error.logOne(name, "AppId not known when logging event")
                    }
                } else {
                    bridge.getScheduler().post(EventLogTask(this, appId, name, params))
                }
            }
        }
    }

    /**
     * Must run on the scheduler's worker thread, which checkOnWorkerThread enforces. The bundle
     * becomes a relative URI whose path is the origin, or "auto" when the origin is empty. For
     * example, origin "" with {a="1"} gives "auto?a=1". That URI is stored together with the
     * current time, which hasStoredUri and isStoredUriExpired read later.
     */
    fun storeEventUri(params: Bundle, origin: String) {
        val service = delegate as MeasurementService
        val scheduler = service.scheduler
        MeasurementService.checkActive(scheduler)
        scheduler.checkOnWorkerThread()
        if (!service.isEnabled()) {
            val uri: String?
            if (params.isEmpty()) {
                uri = null
            } else {
                val path = if (origin.isEmpty()) "auto" else origin
                val builder = Uri.Builder()
                builder.path(path)
                for (key in params.keySet()) {
                    builder.appendQueryParameter(key, params.getString(key))
                }
                uri = builder.build().toString()
            }
            // An empty bundle yields a null URI, so nothing is stored and any earlier URI and
            // timestamp stay in place.
            if (!TextUtils.isEmpty(uri)) {
                val prefs = service.prefs
                MeasurementService.checkInitialized(prefs)
                prefs.storedUri.set(uri)
                val currentTimeMillis = System.currentTimeMillis()
                prefs.storedUriTimestamp.set(currentTimeMillis)
            }
        }
    }

    /**
     * Compares the milliseconds since storage with the configured timeout, using a strict
     * greater-than. For example, stored at 1000, checked at 61000, with a timeout of 60000, gives
     * an elapsed 60000, which is not greater, so the URI is not yet expired.
     */
    fun isStoredUriExpired(): Boolean {
        if (!hasStoredUri()) {
            return false
        }
        val service = delegate as MeasurementService
        val currentTimeMillis = System.currentTimeMillis()
        val prefs = service.prefs
        MeasurementService.checkInitialized(prefs)
        val elapsed = currentTimeMillis - prefs.storedUriTimestamp.get()
        val timeoutFlag = ConfigFlags.STORED_URI_TIMEOUT
        return elapsed > service.config.getLong(null, timeoutFlag)
    }

    fun hasStoredUri(): Boolean {
        val prefs = (delegate as MeasurementService).prefs
        MeasurementService.checkInitialized(prefs)
        // Presence is judged only by the timestamp: zero or a negative value means nothing is
        // stored.
        return prefs.storedUriTimestamp.get() > 0L
    }

    override fun put(key: MemoryCache.Key, bitmap: Bitmap, extras: Map<String, Any>) {
        // The size is computed once here and passed with the entry, so the weak cache does not
        // measure the bitmap itself.
        val size = BitmapSizes.sizeOf(bitmap)
        (this.delegate as BitmapWeakCache).set(
            key,
            bitmap,
            extras,
            size
        )
    }

    /**
     * Type 16 writes the request and a callback wrapping the completion source into one parcel and
     * sends transaction 3; this branch never completes the task itself. The other branch sends the
     * launch options as transaction 18, then an empty transaction 17, and completes the task with
     * null once both calls return. If either call throws, the task is left unset.
     */
    override fun accept(client: Any?, source: Any?) {
        when (type) {
            16 -> {
                val blockstoreClient = client as RestoreCredentialClient
                val completionSource = source as TaskCompletionSource<Any?>
                val request = delegate as CreateRestoreCredentialRequest
                val callback = RestoreCredentialCallback(completionSource, 1)
                val service: zza = blockstoreClient.getService() as RestoreCredentialServiceProxy
                val parcel = service.obtainAndWriteInterfaceToken()
                zzc.zzb(parcel, request)
                zzc.zzc(parcel, callback)
                service.transactAndReadExceptionReturnVoid(3, parcel)
            }

            else -> {
                val castClient = client as CastClientImpl
                val completionSource = source as TaskCompletionSource<Any?>
                val service: com.google.android.gms.internal.cast.zza = castClient.getService() as CastServiceProxy
                val launchParams = delegate as LaunchParams
                val parcel = service.zza()
                com.google.android.gms.internal.cast.zzc.zze(parcel, launchParams.options)
                service.zzd(18, parcel)
                val service1: com.google.android.gms.internal.cast.zza = castClient.getService() as CastServiceProxy
                service1.zzd(17, service1.zza())
                completionSource.setResult(null)
            }
        }
    }

    override fun getFileDescriptor(): FileDescriptor {
        return delegate as FileDescriptor
    }

    fun onBind(binding: Binding) {
    }

    /**
     * Builds a label from the language display name, with its first code point upper-cased in the
     * display locale, joined with the role description. When both parts are empty, it falls back
     * to format.label and then to "". "und" counts as no language. For example, "fr" shown in an
     * English locale with the commentary flag gives "French" and the commentary string, joined by
     * joinNonEmpty.
     */
    fun getTrackLabel(format: Format2): String {
        val language = format.language
        val emptyLanguage = TextUtils.isEmpty(language)
        val fallback = ""
        var languageString: String
        if (!emptyLanguage && "und" != language) {
            val sdkInt = Util2.SDK_INT
            // Locale.forLanguageTag parses full tags such as "pt-BR" on API 21 and later. Before
            // that, the whole value is used as a bare language.
            val locale = if (sdkInt >= 21) Locale.forLanguageTag(language) else Locale(language)
            val defaultLocale = if (sdkInt >= 24) {
                Locale.getDefault(Locale.Category.DISPLAY)
            } else {
                Locale.getDefault()
            }
            languageString = locale.getDisplayName(defaultLocale)
            if (!TextUtils.isEmpty(languageString)) {
                // Capitalize the first code point of the language name.
                try {
                    // The end index of the first code point, so a surrogate pair is upper-cased as
                    // a whole rather than split.
                    val cl = languageString.offsetByCodePoints(0, 1)
                    val ss = languageString.substring(0, cl).uppercase(defaultLocale)
                    val str = languageString.substring(cl)
                    languageString = if (str.isEmpty()) ss else ss + str
                } catch (ignored: IndexOutOfBoundsException) {
                }
            } else {
                languageString = ""
            }
        } else {
            languageString = ""
        }
        val roleString = getRoleDescription(format)
        var trackName: String = joinNonEmpty(languageString, roleString)
        if (TextUtils.isEmpty(trackName)) {
            val label = format.label
            trackName = if (!TextUtils.isEmpty(label)) label else fallback
        }
        return trackName
    }

    /**
     * Each role bit adds one string, in a fixed order: 2 adds alternate, 4 supplementary, 8
     * commentary, then closed captions. For example, roleFlags 10 (2 | 8) gives the alternate and
     * commentary strings joined.
     */
    fun getRoleDescription(format: Format2): String {
        val resources = delegate as Resources
        var str = if ((format.roleFlags and 2) != 0) {
            resources.getString(R.string.exo_track_role_alternate)
        } else {
            ""
        }
        val i = format.roleFlags
        if ((i and 4) != 0) {
            str = joinNonEmpty(
                str,
                resources.getString(R.string.exo_track_role_supplementary)
            )
        }
        if ((i and 8) != 0) {
            str = joinNonEmpty(
                str,
                resources.getString(R.string.exo_track_role_commentary)
            )
        }
        // Either caption role flag marks the track as closed captions.
        return if ((i and 1088) != 0) joinNonEmpty(
            str,
            resources.getString(R.string.exo_track_role_closed_captions)
        ) else str
    }

    fun storeObject(obj: Any?, str: String?) {
        (this.delegate as EntryStore).storeObject(obj, str)
    }

    /**
     * Four error classes are fatal at once. Otherwise the cause chain is walked, and an
     * ImageFetcher with reason 2008 is also fatal. Any other error is retried after
     * min((errorCount − 1) × 1000, 5000) ms: errorCount 1 gives 0, 3 gives 2000 and 7 or more
     * gives 5000. The dispatcher reports the load as canceled only when the action is not a retry.
     */
    override fun onLoadError(
        loadable: Loadable,
        elapsedRealtimeMs: Long,
        loadDurationMs: Long,
        error: IOException,
        errorCount: Int
    ): LoadErrorAction {
        val parsingLoadable = loadable as ParsingLoadable
        val mediaSource = delegate as DashMediaSource
        val dataSource = parsingLoadable.dataSource
        val loadEventInfo = LoadEventInfo(
            parsingLoadable.loadTaskId, dataSource.lastOpenedUri, dataSource.lastResponseHeaders, dataSource.bytesRead
        )
        var retryDelayMs = -9223372036854775807L
        if (error !is TrackGroupArray && error !is FileNotFoundException &&
            error !is CleartextNotPermittedException && error !is UnexpectedLoaderException
        ) {
            // A cause with reason 2008 anywhere in the chain is not retried.
            var th: Throwable? = error
            var noRetry = false
            while (th != null) {
                if (th is ImageFetcher && th.reason == 2008) {
                    noRetry = true
                    break
                }
                th = th.cause
            }
            if (!noRetry) {
                retryDelayMs = Math.min((errorCount - 1) * 1000, 5000).toLong()
            }
        }
        val action = if (retryDelayMs == -9223372036854775807L) {
            Loader.DONT_RETRY_FATAL
        } else {
            LoadErrorAction(0, false, retryDelayMs)
        }
        val wasCanceled = !action.isRetry()
        mediaSource.eventDispatcher.loadError(loadEventInfo, parsingLoadable.type, error, wasCanceled)
        return action
    }

    /**
     * The stored list is returned for every time. Together with one event time at 0 and no next
     * index, this makes the cues constant for the whole stream.
     */
    override fun getCues(timeUs: Long): List<*> {
        return this.delegate as List<*>
    }

    override fun getEventTime(index: Int): Long {
        return 0L
    }

    override fun getEventTimeCount(): Int {
        return 1
    }

    override fun getNextEventTimeIndex(timeUs: Long): Int {
        return -1
    }

    fun addEntry(key: String?, first: Any?, second: Any?) {
        (this.delegate as EntryStore).addEntry(key, first, second)
    }

    /**
     * An empty result is returned as null, so a key holding "" reads the same as a missing one.
     */
    fun getValue(key: String?): String? {
        val value = (delegate as KeyValueRecord).json.optString(key)
        return if (value.isEmpty()) null else value
    }

    /**
     * The released flag is not forwarded; the media source handles the cancel the same way either
     * way.
     */
    override fun onLoadCanceled(loadable: Loadable, elapsedRealtimeMs: Long, loadDurationMs: Long, released: Boolean) {
        (this.delegate as DashMediaSource).onLoadCanceled(loadable as ParsingLoadable, elapsedRealtimeMs, loadDurationMs)
    }

    /**
     * Returns null for every key, so bitmaps given to put are never read back through this object.
     */
    override fun get(key: MemoryCache.Key): CachedValue? {
        return null
    }

    fun getSessionStore(): SessionStore {
        return this.delegate as SessionStore
    }

    /**
     * Collects those of the two named providers that are installed, skipping the missing ones, and
     * asks the wrapper for the algorithm from each in turn; the first success is returned. If none
     * are installed or all fail, the wrapper is called with a null provider, and any exception
     * from that last call reaches the caller.
     */
    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    override fun getCipher(algorithm: String): Any? {
        val providers = ArrayList<Provider>()
        for (providerName in arrayOf(
            "GmsCore_OpenSSL",
            "AndroidOpenSSL"
        )) {
            providers.add(Security.getProvider(providerName) ?: continue)
        }
        val it: Iterator<Provider> = providers.iterator()
        var firstError: Exception? = null
        // Try the preferred providers in order, then fall back to the default lookup.
        while (true) {
            val hasNext = it.hasNext()
            val wrapper = this.delegate as EngineWrapper
            if (!hasNext) {
                return wrapper.getInstance(algorithm, null)
            }
            val provider = it.next()
            try {
                return wrapper.getInstance(algorithm, provider)
            } catch (e2: Exception) {
                if (firstError == null) {
                    firstError = e2
                }
            }
        }
    }

    /**
     * Reports the completed load, then decides whether to accept the new manifest. Old periods
     * that start before the new first period are dropped by advancing firstPeriodId. A stale or
     * out-of-sync dynamic manifest is reloaded or becomes fatal. The first dynamic manifest
     * triggers clock-offset resolution before the manifest is processed.
     */
    override fun onLoadCompleted(loadable: Loadable, elapsedRealtimeMs: Long, loadDurationMs: Long) {
        val parsingLoadable = loadable as ParsingLoadable
        val mediaSource = this.delegate as DashMediaSource
        val dataSource = parsingLoadable.dataSource
        val loadEventInfo = LoadEventInfo(
            parsingLoadable.loadTaskId, dataSource.lastOpenedUri, dataSource.lastResponseHeaders, dataSource.bytesRead
        )
        mediaSource.eventDispatcher.loadCompleted(loadEventInfo, parsingLoadable.type)
        val newManifest = parsingLoadable.result as DashManifest

        val oldManifest = mediaSource.manifest

        // With no previous manifest, periodCount is 0, the loop below does not run, and i stays 0.
        val periodCount = oldManifest?.periods?.size ?: 0
        val startMs = newManifest.getPeriod(0).startMs
        var i = 0
        // For example, old periods starting at 0, 10000 and 20000 with a new first start of 10000
        // give i = 1, so one period is dropped.
        while (i < periodCount && mediaSource.manifest.getPeriod(i).startMs < startMs) {
            i++
        }
        if (newManifest.dynamic) {
            // Stale or out-of-sync dynamic manifests are reloaded with a capped backoff.
            var reload = true
            // More old periods remaining than the new manifest holds means the manifests disagree,
            // so reload stays true.
            if (periodCount - i <= newManifest.periods.size) {
                val expiredPublishTimeUs = mediaSource.expiredManifestPublishTimeUs
                if (expiredPublishTimeUs == -9223372036854775807L) {
                    mediaSource.staleManifestReloadAttempt = 0
                    reload = false
                } else {
                    val publishTimeMs = newManifest.publishTimeMs
                    // Publish time is in milliseconds and the expiry is in microseconds, hence the
                    // × 1000. For example, 1500 ms against 1500000 µs is not greater, so the
                    // manifest counts as stale.
                    if (1000L * publishTimeMs > expiredPublishTimeUs) {
                        mediaSource.staleManifestReloadAttempt = 0
                        reload = false
                    } else {
                        Log.w(
                            "DashMediaSource",
                            "Loaded stale dynamic manifest: " + publishTimeMs + ", " + expiredPublishTimeUs
                        )
                    }
                }
            } else {
                Log.w("DashMediaSource", "Loaded out of sync manifest")
            }
            if (reload) {
                // The post-increment compares the old count, so the first stale load (attempt 0)
                // is retried with delay min(0, 5000) = 0, and the next with 1000. Once the count
                // reaches the policy minimum, the manifest is marked fatal and is never applied.
                if (mediaSource.staleManifestReloadAttempt++ <
                    mediaSource.loadErrorHandlingPolicy.getMinimumLoadableRetryCount(parsingLoadable.type)
                ) {
                    val min = Math.min((mediaSource.staleManifestReloadAttempt - 1) * 1000, 5000)
                    mediaSource.handler.postDelayed(mediaSource.refreshManifestRunnable, min.toLong())
                    return
                }
                mediaSource.manifestFatalError = ManifestStaleException()
                return
            }
        }
        mediaSource.manifest = newManifest
        val loadPending = mediaSource.manifestLoadPending
        // A pending load is kept only for dynamic manifests; a static manifest always clears it.
        mediaSource.manifestLoadPending = newManifest.dynamic and loadPending
        mediaSource.manifestLoadStartTimestampMs = elapsedRealtimeMs - loadDurationMs
        mediaSource.manifestLoadEndTimestampMs = elapsedRealtimeMs
        synchronized(mediaSource.manifestUriLock) {
            // Identity comparison under the lock means the URI is replaced only if nobody swapped
            // it while the load ran. The manifest's own location wins over the last opened URI.
            if (parsingLoadable.dataSpec.uri === mediaSource.manifestUri) {
                val location = mediaSource.manifest.location
                mediaSource.manifestUri = location ?: parsingLoadable.dataSource.lastOpenedUri
            }
        }
        // A previous manifest existed, so the clock offset was already resolved and only the
        // period shift is applied.
        if (periodCount != 0) {
            mediaSource.firstPeriodId += i
            mediaSource.processManifest(true)
            return
        }
        val manifest = mediaSource.manifest
        if (!manifest.dynamic) {
            mediaSource.processManifest(true)
        } else {
            val utcTiming = manifest.utcTiming
            if (utcTiming != null) {
                val str = utcTiming.schemeIdUri
                if (Util2.areEqual(
                        str,
                        "urn:mpeg:dash:utc:direct:2014"
                    ) || Util2.areEqual(str, "urn:mpeg:dash:utc:direct:2012")
                ) {
                    try {
                        // The offset is the server time minus the local load end time. For
                        // example, a server value of 100000 with an end timestamp of 40000 gives
                        // 60000.
                        mediaSource.elapsedRealtimeOffsetMs =
                            Util2.parseXsDateTime(
                                utcTiming.value
                            ) - mediaSource.manifestLoadEndTimestampMs
                        mediaSource.processManifest(true)
                    } catch (e2: TrackGroupArray) {
                        Assertions.logError(
                            "DashMediaSource",
                            "Failed to resolve time offset.",
                            e2
                        )
                        mediaSource.processManifest(true)
                    }
                } else if (Util2.areEqual(
                        str,
                        "urn:mpeg:dash:utc:http-iso:2014"
                    ) || Util2.areEqual(str, "urn:mpeg:dash:utc:http-iso:2012")
                ) {
                    val parser = Iso8601Parser()
                    val timingLoadable = ParsingLoadable(
                        mediaSource.dataSource,
                        Uri.parse(utcTiming.value),
                        5,
                        parser
                    )
                    val callback = UtcTimestampCallback(mediaSource)
                    // The manifest is processed later by UtcTimestampCallback when this timing
                    // load finishes, not here.
                    val elapsed = mediaSource.loader.startLoading(timingLoadable, callback, 1)
                    val timingInfo = LoadEventInfo(
                        timingLoadable.loadTaskId, timingLoadable.dataSpec, elapsed
                    )
                    mediaSource.eventDispatcher.loadStarted(
                        timingInfo,
                        timingLoadable.type,
                        -1,
                        null,
                        0,
                        null,
                        -9223372036854775807L,
                        -9223372036854775807L
                    )
                } else if (Util2.areEqual(
                        str,
                        "urn:mpeg:dash:utc:http-xsdate:2014"
                    ) || Util2.areEqual(str, "urn:mpeg:dash:utc:http-xsdate:2012")
                ) {
                    val parser = DateParser(13)
                    val timingLoadable =
                        ParsingLoadable(
                            mediaSource.dataSource,
                            Uri.parse(utcTiming.value),
                            5,
                            parser
                        )
                    val callback = UtcTimestampCallback(mediaSource)
                    val elapsed = mediaSource.loader.startLoading(timingLoadable, callback, 1)
                    val timingInfo = LoadEventInfo(
                        timingLoadable.loadTaskId, timingLoadable.dataSpec, elapsed
                    )
                    mediaSource.eventDispatcher.loadStarted(
                        timingInfo,
                        timingLoadable.type,
                        -1,
                        null,
                        0,
                        null,
                        -9223372036854775807L,
                        -9223372036854775807L
                    )
                } else if (Util2.areEqual(
                        str,
                        "urn:mpeg:dash:utc:ntp:2014"
                    ) || Util2.areEqual(str, "urn:mpeg:dash:utc:ntp:2012")
                ) {
                    mediaSource.loadNtpTimeOffset()
                } else {
                    Assertions.logError(
                        "DashMediaSource",
                        "Failed to resolve time offset.",
                        IOException("Unsupported UTC timing scheme")
                    )
                    // With an unknown scheme, processing goes ahead without any clock offset.
                    mediaSource.processManifest(true)
                }
            } else {
                mediaSource.loadNtpTimeOffset()
            }
        }
    }

    override fun onComplete(task: Task<Any>) {
        // Routes the launch result to the callback's owner under the "launchApplication" label.
        CastTasks.handleResult(
            (this.delegate as LaunchCallback).owner,
            "launchApplication",
            task
        )
    }

    fun getUuid(): UUID {
        return MediaConstants.SCHEME_UUID
    }

    fun getVersion(): Int {
        return 1
    }

    fun clearKey(str: String?) {
        (delegate as EntryStore).clearKey(str)
    }

    // Joins the non-empty parts with the player's list separator resource.
    fun joinNonEmpty(vararg strArr: String): String {
        // For the parts "A", "" and "B", the empty one is skipped and the result is the list
        // resource formatted with A and B. A third part would be formatted with that result as its
        // first argument.
        var joined = ""
        for (str in strArr) {
            if (str.isEmpty() != true) {
                if (joined.isEmpty()) {
                    joined = str
                } else {
                    joined = (delegate as Resources).getString(R.string.exo_item_list, joined, str)
                }
            }
        }
        return joined
    }

    fun putValue(key: String?, value: String?) {
        val record = delegate as KeyValueRecord
        try {
            record.json.put(key, value)
        } catch (e: JsonException) {
            // A failed put is only printed, so the caller gets no signal that the value was not
            // stored.
            e.printStackTrace()
        }
    }

    override fun trimMemory(level: Int) {
    }

    fun onReady(binding: Binding) {
    }

    fun removePref(name: String) {
        (this.delegate as SharedPreferences)
            .edit().remove(name).apply()
    }

    fun getPref(name: String): String? {
        val prefs = this.delegate as SharedPreferences
        if (prefs.contains(name)) {
            // A missing key returns null without touching getString.
            return prefs.getString(name, null)
        }
        return null
    }

    fun setCredentialsCanRefresh(canRefresh: Boolean?) {
        (delegate as SharedPreferences).edit().putBoolean("com.auth0.credentials_can_refresh", canRefresh!!).apply()
    }

    fun setLongPref(key: String?, value: Long?) {
        (delegate as SharedPreferences).edit().putLong(key, value!!).apply()
    }

    fun setPref(name: String, value: String?) {
        val prefs = this.delegate as SharedPreferences
        // Storing null removes the key, so a later getPref returns null.
        if (value == null) {
            prefs.edit().remove(name).apply()
        } else {
            prefs.edit().putString(name, value).apply()
        }
    }

    override fun zza(): zzlr {
        // Each call builds a fresh zzje from the delegate through a zzjt builder and wraps it with
        // zzlr.zzd.
        val featureEvent = zzje()
        val optionsBuilder = zzjt()
        optionsBuilder.zzb(this.delegate as zzjb)
        featureEvent.zzg(optionsBuilder.zzc())
        return zzlr.zzd(featureEvent)
    }

    override fun zzb(result: Any?) {
        (this.delegate as zzdde).zza(result as CallbackResult)
    }

    override fun zza(throwable: Throwable) {
        (this.delegate as zzdde).zzb(throwable.message)
    }

    /**
     * The level maps to a channel through index = level − 1. Level 1 goes to verbose and level 4
     * to info. Levels 2 and 5 go to the service, internal or client variant of error or warning,
     * with fromService checked first. Level 3 and any other value go to debug. One to three args
     * use the matching overload; zero or more than three log the message alone.
     */
    override fun zza(level: Int, message: String, args: List<Any?>, fromService: Boolean, fromClient: Boolean) {
        val index = level - 1
        val component = delegate as ServiceComponent
        val logger = (component.host as MeasurementService).logger
        MeasurementService.checkActive(logger)
        val channel: LogChannel = when (index) {
            0 -> logger.verbose
            1 -> if (fromService) logger.serviceError else if (!fromClient) logger.internalError else logger.error
            3 -> logger.info
            4 -> if (fromService) logger.serviceWarning else if (!fromClient) logger.internalWarning else logger.warning
            else -> logger.debug
        }
        when (args.size) {
            1 -> channel.logOne(args[0], message)
            2 -> channel.logTwo(
                message,
                args[0],
                args[1]
            )

            3 -> channel.logThree(
                message,
                args[0],
                args[1],
                args[2]
            )

            else -> channel.log(message)
        }
    }

    companion object {
        @JvmStatic
        fun fromStatusCode(code: String?): TypedHandler {
            // Only a one-character code is looked up. Null, "" or a longer string such as "ab"
            // gives UNINITIALIZED, and the status is wrapped with type 7.
            val status = if (!TextUtils.isEmpty(code) && code!!.length <= 1) {
                ConsentStatuses.fromCode(code[0])
            } else {
                ConsentStatus.UNINITIALIZED
            }
            return TypedHandler(status, 7)
        }

        // Names the transports of a network that has internet capability.
        @JvmStatic
        fun getTransportTypes(capabilities: NetworkCapabilities?): ArrayList<String> {
            val list = ArrayList<String>()
            // Null capabilities, or capabilities without 12, give ["none"]. With it, names are
            // added in a fixed order: transports 1 and 5 both add "wifi" once, so 1 with 4 gives
            // ["wifi", "vpn"]. If no listed transport is present, the result is ["other"].
            if (capabilities != null && capabilities.hasCapability(12)) {
                if (capabilities.hasTransport(1) || capabilities.hasTransport(5)) {
                    list.add("wifi")
                }
                if (capabilities.hasTransport(3)) {
                    list.add("ethernet")
                }
                if (capabilities.hasTransport(4)) {
                    list.add("vpn")
                }
                if (capabilities.hasTransport(0)) {
                    list.add("mobile")
                }
                if (capabilities.hasTransport(2)) {
                    list.add("bluetooth")
                }
                if (list.isEmpty() && capabilities.hasCapability(12)) {
                    list.add("other")
                }
                if (list.isEmpty()) {
                    list.add("none")
                }
                return list
            }
            list.add("none")
            return list
        }
    }
}
