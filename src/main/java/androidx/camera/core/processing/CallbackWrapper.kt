package androidx.camera.core.processing

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import android.util.Log

import androidx.activity.ComponentActivity
import androidx.camera.core.CameraProvider
import androidx.camera.core.DynamicRange
import androidx.camera.core.SurfaceRequest
import androidx.camera.core.processing.concurrent.DualSurfaceProcessor
import androidx.camera.extensions.ExtensionsManager
import androidx.camera.extensions.internal.ClientVersion
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.os.CancellationSignal
import androidx.transition.FragmentTransitionSupport
import androidx.transition.Transition

import callbacks.ResultConsumer

import com.obreza.video.edit.TrimmerActivity
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsTasks
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient
import com.google.firebase.remoteconfig.internal.rollouts.RolloutsStateSubscriptionsHandler
import com.google.firebase.remoteconfig.interop.rollouts.RolloutsStateSubscriber

import encoding.PayloadEncoding

import events.Builder
import events.EventContext
import events.EventRecord
import events.ImageFetcher

import io.flutter.plugin.common.MethodChannel
import io.sentry.IScope
import io.sentry.ITransaction
import io.sentry.Scope
import io.sentry.ScopeCallback
import io.sentry.android.core.internal.gestures.SentryGestureListener
import io.sentry.flutter.SentryFlutterPlugin

import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.Random
import java.util.concurrent.atomic.AtomicBoolean

import logging.LogUtil

import ly.img.android.acs.Camera
import ly.img.android.acs.opengl.textures.GlCameraTexture

import metrics.CacheMetrics
import metrics.DropReason
import metrics.DroppedEvents
import metrics.MetricsReport
import metrics.OverallMetrics
import metrics.SourceMetrics
import metrics.TimeRange

import org.obreza.GApplication
import org.obreza.MainActivity
import org.obreza.bridge.PendingCallbacks
import org.obreza.bridge.ResultReplier

import priority.PriorityCodes

import reports.MetricsReportBuilder

import scheduling.EventScheduler

import storage.EventDatabase
import storage.StoreFunction
import storage.StoredEvent

import sync.CriticalTask

import trimming.TrimArguments
import trimming.TrimCallback
import trimming.TrimResult

/**
 * Shared callback object; [kind] selects which of the wrapped operations runs on the captured arguments.
 */
class CallbackWrapper(
    val arg1: Any?,
    val arg2: Any?,
    val kind: Int,
    val arg3: Any?
) : CallbackToFutureAdapter.Resolver<Any?>, CancellationSignal.OnCancelListener, CriticalTask<Any?>,
    Continuation<Any?, Any?>, OnSuccessListener<Any?>, StoreFunction<Any?, Any?>, Scope.IWithTransaction,
    ScopeCallback, SurfaceRequest.TransformationInfoListener, ResultConsumer<Any?> {
    override fun attachCompleter(c: CallbackToFutureAdapter.Completer<Any?>): Any? {
        // Kind 0 and kind 1 select the two processors. Any other value goes to the
        // ExtensionsManager branch.
        return when (kind) {
            0 -> DefaultSurfaceProcessor.i(
                arg1 as DefaultSurfaceProcessor?,
                arg2 as DynamicRange?,
                arg3 as Map<*, *>?,
                c,
            )

            1 -> DualSurfaceProcessor.i(
                arg1 as DualSurfaceProcessor?,
                arg2 as DynamicRange?,
                arg3 as Map<*, *>?,
                c,
            )

            else -> ExtensionsManager.a(
                arg1 as ClientVersion?,
                arg2 as Context?,
                arg3 as CameraProvider?,
                c,
            )
        }
    }

    override fun onCancel() {
        // The nullable casts let missing arguments pass through as null instead of failing here.
        FragmentTransitionSupport.a(
            arg1 as Runnable?,
            arg2 as Transition?,
            arg3 as Runnable?,
        )
    }

    override fun then(p0: Task<Any?>): Any? {
        // Kind 5 and kind 6 are handled explicitly. Any other kind falls through to
        // ConfigRealtimeHttpClient.
        return when (kind) {
            5 -> CrashlyticsTasks.a(
                arg1 as TaskCompletionSource<*>?,
                arg2 as AtomicBoolean?,
                arg3 as CancellationTokenSource?,
                p0,
            )

            6 -> FirebaseRemoteConfig.i(
                arg1 as FirebaseRemoteConfig?,
                arg2 as Task<*>?,
                arg3 as Task<*>?,
                p0,
            )

            else -> ConfigRealtimeHttpClient.b(
                arg1 as ConfigRealtimeHttpClient?,
                arg2 as Task<*>?,
                arg3 as Task<*>?,
                p0,
            )
        }
    }

    override fun onSuccess(p0: Any?) {
        RolloutsStateSubscriptionsHandler.a(
            arg1 as RolloutsStateSubscriptionsHandler?,
            arg2 as Task<*>?,
            arg3 as RolloutsStateSubscriber?,
            p0 as ConfigContainer?,
        )
    }

    override fun run(p0: IScope) {
        SentryFlutterPlugin.b(
            arg1 as String?,
            arg2,
            arg3 as MethodChannel.Result?,
            p0,
        )
    }

    // Called with the outcome of the permission request that precedes opening the video trimmer.
    override fun accept(o: Any?) {
        // A null outcome throws here, because the cast is to a non-null Boolean.
        val granted = o as Boolean
        val replier = arg1 as ResultReplier
        if (granted) {
            val callback = TrimCallback(replier)
            val pending = PendingCallbacks.callbacks
            // The code is in 0 to 9999. The callback is stored under it, and the same code is
            // passed to startActivityForResult.
            callback.requestCode = Random().nextInt(10000)
            pending.put(callback.requestCode, callback)

            val arguments = arg3 as TrimArguments
            // A null or empty URI string is sent as a null extra. The path is always passed as
            // given.
            val videoUri = if (!TextUtils.isEmpty(arguments.videoUri)) Uri.parse(arguments.videoUri) else null
            val videoPath = arguments.videoPath
            // arg2 must be a MainActivity, because it both starts the trimmer and receives the
            // result.
            val activity: ComponentActivity = arg2 as MainActivity

            val intent = Intent(activity, TrimmerActivity::class.java)
            intent.putExtra("EXTRA_VIDEO_URI", videoUri)
            intent.putExtra("EXTRA_VIDEO_PATH", videoPath)
            intent.putExtra("EXTRA_AUTHORITY", "com.gettr.gettr.fileprovider")
            if (callback.requestCode == -1) {
                callback.requestCode = Random().nextInt(10000)
            }
            activity.startActivityForResult(intent, callback.requestCode)
        } else {
            // When permission is refused, no activity starts and the replier gets a JSON
            // TrimResult with code 1 and no data.
            replier.reply(GApplication.gson.toJson(TrimResult(1, null)))
        }
    }

    override fun onTransformationInfoUpdate(p0: SurfaceRequest.TransformationInfo) {
        GlCameraTexture.c(
            arg1 as Camera?,
            arg2 as SurfaceRequest?,
            arg3 as GlCameraTexture?,
            p0,
        )
    }

    override fun accept(iTransaction: ITransaction?) {
        SentryGestureListener.b(
            arg1 as SentryGestureListener?,
            arg2 as IScope?,
            arg3 as ITransaction?,
            iTransaction,
        )
    }

    override fun apply(o: Any?): Any? {
        // Kind 9 reads events from a cursor, kind 10 inserts one event and returns its row id or
        // -1, and any other kind builds the metrics report. Each branch reads arg1, arg2 and arg3
        // with its own meaning.
        when (kind) {
            9 -> {
                // Reads stored events from the cursor into the list held in arg2.
                val cursor = o as Cursor
                val store = arg1 as EventDatabase
                while (cursor.moveToNext()) {
                    val id = cursor.getLong(0)
                    // Column 7 marks where the payload lives: nonzero means the bytes are in
                    // column 5, zero means they are split across event_payloads rows for this id.
                    val inline = cursor.getInt(7) != 0
                    val infoBuilder = Builder()
                    infoBuilder.metadata = HashMap<String, String>()
                    val transportName = cursor.getString(1)
                        ?: throw NullPointerException("Null transportName")
                    infoBuilder.transportName = transportName
                    infoBuilder.eventMillis = cursor.getLong(2)
                    infoBuilder.uptimeMillis = cursor.getLong(3)
                    if (inline) {
                        val encodingName = cursor.getString(4)
                        // A NULL encoding column falls back to EventDatabase.DEFAULT_ENCODING
                        // instead of failing.
                        val payloadEncoding =
                            if (encodingName == null) EventDatabase.DEFAULT_ENCODING else PayloadEncoding(encodingName)
                        val payload = cursor.getBlob(5)
                        infoBuilder.payload = ImageFetcher(payloadEncoding, payload)
                    } else {
                        val encodingName = cursor.getString(4)
                        val payloadEncoding =
                            if (encodingName == null) EventDatabase.DEFAULT_ENCODING else PayloadEncoding(encodingName)
                        // Ordering by sequence_num puts the chunks back in the order kind 10 wrote
                        // them, starting at 1.
                        val payloadCursor = store.getDb().query(
                            "event_payloads",
                            arrayOf("bytes"),
                            "event_id = ?",
                            arrayOf(id.toString()),
                            null,
                            null,
                            "sequence_num"
                        )
                        // Large payloads are stored in chunks; join them back in sequence order.
                        val payload = try {
                            val chunks = ArrayList<ByteArray>()
                            var total = 0
                            while (payloadCursor.moveToNext()) {
                                val chunk = payloadCursor.getBlob(0)
                                chunks.add(chunk)
                                total += chunk.size
                            }
                            // Example: chunks of 100, 100 and 40 bytes give a 240-byte array
                            // filled at offsets 0, 100 and 200. With no chunk rows the payload is
                            // an empty array.
                            val joined = ByteArray(total)
                            var offset = 0
                            for (index in 0 until chunks.size) {
                                val chunk = chunks[index]
                                System.arraycopy(chunk, 0, joined, offset, chunk.size)
                                offset += chunk.size
                            }
                            joined
                        } finally {
                            // The chunk cursor is closed even if reading a blob throws.
                            payloadCursor.close()
                        }
                        infoBuilder.payload = ImageFetcher(payloadEncoding, payload)
                    }
                    // Columns 6 and 8 to 11 are optional. A NULL leaves the builder field unset
                    // rather than storing a zero or empty value.
                    if (!cursor.isNull(6)) {
                        infoBuilder.code = cursor.getInt(6)
                    }
                    if (!cursor.isNull(8)) {
                        infoBuilder.productId = cursor.getInt(8)
                    }
                    if (!cursor.isNull(9)) {
                        infoBuilder.pseudonymousId = cursor.getString(9)
                    }
                    if (!cursor.isNull(10)) {
                        infoBuilder.experimentIdsClear = cursor.getBlob(10)
                    }
                    if (!cursor.isNull(11)) {
                        infoBuilder.experimentIdsEncrypted = cursor.getBlob(11)
                    }
                    val event = infoBuilder.build()
                    // Every event from this cursor gets the same context from arg3.
                    val context = arg3 as EventContext
                    (arg2 as ArrayList<StoredEvent>).add(StoredEvent(id, context, event))
                }
                return null
            }

            10 -> {
                // Inserts one event, unless the database has reached its size limit.
                val database = o as SQLiteDatabase
                val store = arg1 as EventDatabase
                val pageCount = store.getDb().compileStatement("PRAGMA page_count").simpleQueryForLong()
                // The database size is page_size times page_count, for example 4096 bytes times
                // 2560 pages is 10,485,760 bytes.
                val dbSize = store.getDb().compileStatement("PRAGMA page_size").simpleQueryForLong() * pageCount
                val config = store.config
                val maxStorageBytes = config.maxStorageBytes
                val event = arg2 as EventRecord
                val transportName = event.transportName
                val result: Long
                // At or above the limit nothing is inserted. One CACHE_FULL drop is recorded for
                // this transport and -1 is returned.
                if (dbSize >= maxStorageBytes) {
                    store.recordDropped(1L, DropReason.CACHE_FULL, transportName)
                    result = -1L
                } else {
                    val context = arg3 as EventContext
                    // An existing context row is reused so that events for the same context share
                    // one transport_contexts row.
                    val existingId = EventDatabase.findContextId(database, context)
                    val contextId: Long
                    if (existingId != null) {
                        contextId = existingId
                    } else {
                        val values = ContentValues()
                        values.put("backend_name", context.backendName)
                        values.put("priority", PriorityCodes.toCode(context.priority))
                        values.put("next_request_ms", 0)
                        val extras = context.extras
                        if (extras != null) {
                            // Base64 flag 0 is Base64.DEFAULT. Extras are left out when null.
                            values.put("extras", Base64.encodeToString(extras, 0))
                        }
                        contextId = database.insert("transport_contexts", null, values)
                    }
                    val payload = event.payload
                    val bytes = payload.bytes
                    val maxBlobBytes = config.maxBlobBytesPerRow
                    // A payload exactly maxBlobBytesPerRow long still counts as inline. Only a
                    // larger one is chunked.
                    val inline = bytes.size <= maxBlobBytes
                    val values = ContentValues()
                    values.put("context_id", contextId)
                    values.put("transport_name", transportName)
                    values.put("timestamp_ms", event.eventMillis)
                    values.put("uptime_ms", event.uptimeMillis)
                    values.put("payload_encoding", payload.encoding.name)
                    values.put("code", event.code)
                    values.put("num_attempts", 0)
                    values.put("inline", inline)
                    // Chunked events keep an empty blob in the events row because their bytes are
                    // in event_payloads.
                    values.put("payload", if (inline) bytes else ByteArray(0))
                    values.put("product_id", event.productId)
                    values.put("pseudonymous_id", event.pseudonymousId)
                    values.put("experiment_ids_clear_blob", event.experimentIdsClear)
                    values.put("experiment_ids_encrypted_blob", event.experimentIdsEncrypted)
                    // This row id links the payload chunks and the metadata rows to the event.
                    val eventId = database.insert("events", null, values)
                    if (!inline) {
                        // Payloads over the per-row limit are split across event_payloads rows.
                        val chunkCount = Math.ceil(bytes.size.toDouble() / maxBlobBytes).toInt()
                        for (sequence in 1..chunkCount) {
                            val chunk = Arrays.copyOfRange(
                                bytes,
                                (sequence - 1) * maxBlobBytes,
                                Math.min(sequence * maxBlobBytes, bytes.size)
                            )
                            val chunkValues = ContentValues()
                            chunkValues.put("event_id", eventId)
                            chunkValues.put("sequence_num", sequence)
                            chunkValues.put("bytes", chunk)
                            database.insert("event_payloads", null, chunkValues)
                        }
                    }
                    // Each metadata entry becomes its own event_metadata row under the same event
                    // id.
                    for (entry in Collections.unmodifiableMap(event.metadata).entries) {
                        val metadataValues = ContentValues()
                        metadataValues.put("event_id", eventId)
                        metadataValues.put("name", entry.key as String?)
                        metadataValues.put("value", entry.value as String?)
                        database.insert("event_metadata", null, metadataValues)
                    }
                    result = eventId
                }
                return result
            }

            else -> {
                // Collects dropped-event counts per log source and builds the metrics report.
                val cursor = o as Cursor
                val store = arg1 as EventDatabase
                // Each row carries a source name, a numeric drop reason and a count. Reading stops
                // at the first moveToNext that returns false.
                var hasNext = cursor.moveToNext()
                val droppedBySource = arg2 as HashMap<String?, MutableList<DroppedEvents>>
                while (hasNext) {
                    val sourceName = cursor.getString(0)
                    val reasonCode = cursor.getInt(1)
                    // A code with no matching DropReason is logged as a warning and counted as
                    // REASON_UNKNOWN, so one bad row does not stop the report.
                    val reason = when (reasonCode) {
                        DropReason.REASON_UNKNOWN.number -> DropReason.REASON_UNKNOWN
                        DropReason.MESSAGE_TOO_OLD.number -> DropReason.MESSAGE_TOO_OLD
                        DropReason.CACHE_FULL.number -> DropReason.CACHE_FULL
                        DropReason.PAYLOAD_TOO_BIG.number -> DropReason.PAYLOAD_TOO_BIG
                        DropReason.MAX_RETRIES_REACHED.number -> DropReason.MAX_RETRIES_REACHED
                        DropReason.INVALID_PAYLOD.number -> DropReason.INVALID_PAYLOD
                        DropReason.SERVER_ERROR.number -> DropReason.SERVER_ERROR
                        else -> {
                            LogUtil.logWarning(
                                "SQLiteEventStore",
                                "%n is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN",
                                reasonCode
                            )
                            DropReason.REASON_UNKNOWN
                        }
                    }
                    val count = cursor.getLong(2)
                    // Rows are grouped by source name, and one source may collect several reasons.
                    // A NULL name is a valid HashMap key.
                    if (!droppedBySource.containsKey(sourceName)) {
                        droppedBySource[sourceName] = ArrayList()
                    }
                    droppedBySource[sourceName]!!.add(DroppedEvents(count, reason))
                    hasNext = cursor.moveToNext()
                }

                val reportBuilder = arg3 as MetricsReportBuilder
                // One SourceMetrics is appended per source. HashMap order applies, so sources are
                // not sorted.
                for (entry in droppedBySource.entries) {
                    val sourceMetrics = SourceMetrics(entry.key, Collections.unmodifiableList(entry.value))
                    (reportBuilder.sourceMetrics as ArrayList<SourceMetrics>).add(sourceMetrics)
                }

                val now = store.clock.now()
                val database = store.getDb()
                // If the read throws before setTransactionSuccessful, endTransaction in the
                // finally block rolls back.
                database.beginTransaction()
                val timeRange = try {
                    val stateCursor = database.rawQuery(
                        "SELECT last_metrics_upload_ms FROM global_log_event_state LIMIT 1",
                        arrayOf<String>()
                    )
                    val range = try {
                        stateCursor.moveToNext()
                        val lastUpload = stateCursor.getLong(0)
                        // The report covers the span from the stored last upload time up to now.
                        TimeRange(lastUpload, now)
                    } finally {
                        stateCursor.close()
                    }
                    database.setTransactionSuccessful()
                    range
                } finally {
                    database.endTransaction()
                }
                reportBuilder.timeRange = timeRange

                val pageCount = store.getDb().compileStatement("PRAGMA page_count").simpleQueryForLong()
                val dbSize = store.getDb().compileStatement("PRAGMA page_size").simpleQueryForLong() * pageCount
                // The reported limit comes from StoreConfig.DEFAULT. The current size is computed
                // the same way as in kind 10.
                val maxStorageBytes = StoreConfig.DEFAULT.maxStorageBytes
                val cacheMetrics = CacheMetrics(dbSize, maxStorageBytes)
                reportBuilder.overallMetrics = OverallMetrics(cacheMetrics)
                reportBuilder.appNamespace = store.namespaceProvider.get() as String?
                return MetricsReport(
                    reportBuilder.timeRange as TimeRange?,
                    Collections.unmodifiableList(reportBuilder.sourceMetrics as ArrayList<SourceMetrics>),
                    reportBuilder.overallMetrics as OverallMetrics?,
                    reportBuilder.appNamespace as String?
                )
            }
        }
    }

    override fun execute(): Any? {
        val scheduler = arg1 as EventScheduler
        val store = scheduler.eventStore as EventDatabase
        val context = arg2 as EventContext
        val event = arg3 as EventRecord
        val tag = LogUtil.logTag("SQLiteEventStore")
        // Level 3 is Log.DEBUG. The message is only built when debug logging is enabled for this
        // tag.
        if (Log.isLoggable(tag, 3)) {
            Log.d(
                tag,
                "Storing event with priority=" + context.priority + ", name=" + event.transportName + " for destination " + context.backendName
            )
        }

        // The insert runs as kind 10 inside the store's transaction. Its result is not checked, so
        // work is scheduled even when the cache was full.
        store.runInTransaction(CallbackWrapper(store, event, 10, context)) as Long
        scheduler.workScheduler.schedule(context, 1, false)
        return null
    }
}
