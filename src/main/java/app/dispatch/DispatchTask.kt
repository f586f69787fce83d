package app.dispatch

import G4.x_2
import L2.S_2
import M8.L_2
import M8.v_2
import P0.p
import P0.z_2
import R0.q_2
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaFormat
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.LongSparseArray
import android.view.View
import android.widget.EditText
import androidx.browser.trusted.TrustedWebActivityServiceConnectionPool
import androidx.camera.core.impl.utils.MappingRedirectableLiveData
import androidx.camera.core.impl.utils.Threads
import androidx.lifecycle.LiveData
import com.facebook.internal.h0_2
import com.obreza.video.edit.view.TimeLineView
import dev.fluttercommunity.plus.connectivity.ConnectivityBroadcastReceiver
import io.flutter.plugin.common.MethodChannel
import java.util.Timer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import n2.t_2

// Runnable whose work is selected by kind; first and second are the captured values.
class DispatchTask : Runnable {
    val kind: Int
    val first: Any?
    val second: Any?

    constructor(first: Any?, second: Any?, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    // Kind 29: hands the runnable and the latch to Threads.
    constructor(runnable: Runnable, latch: CountDownLatch) : this(latch, runnable, 29)

    /**
     * Each kind casts first and second to fixed types. A pair that doesn't match its kind throws
     * ClassCastException.
     */
    override fun run() {
        when (kind) {
            0 -> (second as Runnable).run()
            1 -> (first as f0.a_2).F(second as Exception)
            2 -> {
                val message = second as String
                val holder = first as f0.a_2
                try {
                    (holder.d as org.chromium.net.b_2).c(message)
                } catch (e: Exception) {
                    holder.B(e)
                }
            }
            3 -> {
                val result = first as MethodChannel.Result
                // A second reply on the same Result throws IllegalStateException. It is swallowed
                // so the thread running this task does not die.
                try {
                    result.success(second)
                } catch (e: IllegalStateException) {
                    // ignored
                }
            }
            4 -> {
                val task = first as H7.g_2
                val state = second as H7.f
                // Order matters: state.b runs before the state is stored on the task, and task.e
                // runs only after that.
                state.b.run()
                task.f = state
                task.e.run()
            }
            5 -> {
                val queue = first as H7.i
                val task = second as H7.g_2
                synchronized(queue) {
                    @Suppress("UNCHECKED_CAST")
                    val others = HashSet(queue.f as Collection<H7.g_2>)
                    queue.g.remove(task)
                    queue.f.add(task)
                    val state = task.f
                    val handle: W.c? = state?.a
                    if (handle == null || !(handle.c_2 as H7.e).j()) {
                        if (task.f?.a() != null) {
                            queue.h.remove(task.f?.a())
                        }
                    }
                    queue.c(task)
                    for (other in others) {
                        queue.c(other)
                    }
                }
            }
            6 -> {
                val plugin = first as Ia.l
                val activity = plugin.g!!
                // While in picture-in-picture mode, this re-posts i every 100 ms. Teardown happens
                // only once that mode has ended.
                if (activity.isInPictureInPictureMode) {
                    plugin.h_2!!.postDelayed(plugin.i!!, 100L)
                } else {
                    val holder = second as Ia.g_2
                    holder.c(false)
                    holder.n?.release()
                    holder.n = null
                    val handler = plugin.h_2
                    if (handler != null) {
                        // Passing null clears every pending callback on this handler, including a
                        // re-posted i.
                        handler.removeCallbacksAndMessages(null)
                        plugin.h_2 = null
                    }
                    plugin.i = null
                }
            }
            7 -> {
                val gson = (second as L.c).e
                val json = gson.i(L_2.B(L8.m("onCancelled", true)))
                (first as MethodChannel.Result).success(json)
            }
            8 -> {
                val period = first as S_2
                val seekMap = second as t_2
                period.y = if (period.r == null) seekMap else n2.o(-9223372036854775807L)
                period.z = seekMap.durationUs
                var unknownLength = false
                // Length counts as unknown only when F is -1 and the duration equals the sentinel.
                // B is then 7, otherwise 1.
                if (period.F == -1L && seekMap.durationUs == -9223372036854775807L) {
                    unknownLength = true
                }
                period.A = unknownLength
                period.B = if (unknownLength) 7 else 1
                period.h.u(period.z, seekMap.isSeekable, period.A)
                if (!period.v) {
                    period.n()
                }
            }
            9 -> {
                val holder = first as M2.g_2
                val manifest = second as M2.b_2
                // Nothing is applied when holder.b is set.
                if (!holder.b) {
                    val source = holder.c
                    val previous = source.v
                    // The first manifest sizes w to manifest.c empty arrays. Later manifests must
                    // keep the same c, which g3.a_2.j checks.
                    if (previous == null) {
                        val empty = emptyArray<M2.e>()
                        source.w = Array(manifest.c) { empty }
                    } else {
                        g3.a_2.j(manifest.c == previous.c)
                    }
                    source.v = manifest
                    source.w()
                    source.x()
                }
            }
            10 -> {
                val worker = first as M6.f
                val listener = worker.d as M6.a_2
                val startSignal = second as CountDownLatch
                try {
                    val factory = worker.n()
                    val config = worker.c as H6.d_2
                    val created = factory.h(config, worker)
                    val encoder = created.a as K6.a_2?
                    val mediaFormat = created.c as MediaFormat
                    val recorder = H6.c(config, mediaFormat)
                    worker.e_2 = recorder
                    recorder.a.startRecording()
                    worker.f = encoder
                    encoder!!.a()
                    worker.m()
                    // This releases waiters once recording and encoding have started. The finally
                    // block counts down again so waiters are also freed on failure, and an extra
                    // countDown at zero has no effect.
                    startSignal.countDown()
                    while (worker.k()) {
                        // While paused, this blocks on the semaphore until released, then
                        // re-checks k().
                        if (worker.f != null && (worker.h as AtomicBoolean).get()) {
                            listener.a.a(H6.e.PAUSE)
                            (worker.i as Semaphore).acquire()
                            continue
                        }
                        val bytes = (worker.e_2 as H6.c?)!!.a()
                        // Empty reads are skipped rather than passed to the encoder.
                        if (bytes.isEmpty()) {
                            continue
                        }
                        (worker.f as K6.a_2?)!!.encode(bytes)
                    }
                } catch (e: Exception) {
                    listener.f(e)
                } finally {
                    startSignal.countDown()
                    worker.q()
                }
            }
            11 -> (first as N6.a_2).a?.success(second as ByteArray)
            12 -> (first as N6.b_2).a?.success((second as H6.e).b())
            13 -> {
                val sink = (first as N6.b_2).a
                if (sink != null) {
                    val error = second as Exception
                    // Errors are always reported with code "-1". Nothing is sent when the sink is
                    // null.
                    sink.error("-1", error.message, error)
                }
            }
            14 -> {
                val view = first as TimeLineView
                @Suppress("UNCHECKED_CAST")
                view.frames = second as LongSparseArray<Bitmap>
                view.invalidate()
            }
            15 -> (first as MethodChannel.Result).success(second as String)
            16 -> {
                val appId = first as P0.b_2
                val event = second as P0.f
                // The body is skipped when n1.a_2.b returns true for P0.j. Any Throwable goes to
                // n1.a_2.a instead of propagating.
                if (!n1.a_2.b(P0.j::class.java)) {
                    try {
                        val collection = P0.j.a
                        synchronized(collection) {
                            collection.d(appId)?.a(event)
                        }
                        // More than 100 queued events triggers an immediate flush, unless the mode
                        // is EXPLICIT_ONLY. Otherwise a single flush is scheduled 15 s out, and
                        // only if none is pending.
                        if (x_2.u() != P0.l.EXPLICIT_ONLY && P0.j.a.c() > 100) {
                            P0.j.d(p.EVENT_THRESHOLD)
                        } else if (P0.j.c == null) {
                            P0.j.c = P0.j.b.schedule(P0.j.d, 15L, TimeUnit.SECONDS)
                        }
                    } catch (th: Throwable) {
                        n1.a_2.a(th, P0.j::class.java)
                    }
                }
            }
            17 -> {
                val appId = first as P0.b_2
                val dataSource = second as z_2
                if (!n1.a_2.b(P0.j::class.java)) {
                    try {
                        w8.b_2.p(appId, dataSource)
                    } catch (th: Throwable) {
                        n1.a_2.a(th, P0.j::class.java)
                    }
                }
            }
            18 -> {
                val context = first as Context
                val logger = second as P0.m
                val bundle = Bundle()
                val classNames = arrayOf(
                    "com.facebook.core.Core", "com.facebook.login.Login", "com.facebook.share.Share",
                    "com.facebook.places.Places", "com.facebook.messenger.Messenger",
                    "com.facebook.applinks.AppLinks", "com.facebook.marketing.Marketing",
                    "com.facebook.gamingservices.GamingServices", "com.facebook.all.All",
                    "com.android.billingclient.api.BillingClient",
                    "com.android.vending.billing.IInAppBillingService",
                )
                val keys = arrayOf(
                    "core_lib_included", "login_lib_included", "share_lib_included",
                    "places_lib_included", "messenger_lib_included", "applinks_lib_included",
                    "marketing_lib_included", "gamingservices_lib_included", "all_lib_included",
                    "billing_client_lib_included", "billing_service_lib_included",
                )
                // One bit per kit class found on the classpath.
                var bitmask = 0
                // Bit i matches classNames[i]. For example, finding only the entries at 0 and 2
                // gives bitmask 5.
                for (i in 0 until 11) {
                    val className = classNames[i]
                    val key = keys[i]
                    try {
                        Class.forName(className)
                        bundle.putInt(key, 1)
                        bitmask = bitmask or (1 shl i)
                    } catch (e: ClassNotFoundException) {
                    }
                }
                val sharedPreferences = context.getSharedPreferences("com.facebook.sdk.appEventPreferences", 0)
                // The event is logged only when the set of found classes differs from the stored
                // mask, so an unchanged classpath logs nothing.
                if (sharedPreferences.getInt("kitsBitmask", 0) != bitmask) {
                    sharedPreferences.edit().putInt("kitsBitmask", bitmask).apply()
                    logger.g(bundle, "fb_sdk_initialize")
                }
            }
            19 -> {
                val view = first as View
                val watcher = second as Q0.d_2
                if (!n1.a_2.b(Q0.d_2::class.java)) {
                    try {
                        if (view is EditText) {
                            watcher.b(view)
                        }
                    } catch (th: Throwable) {
                        n1.a_2.a(th, Q0.d_2::class.java)
                    }
                }
            }
            20 -> {
                @Suppress("UNCHECKED_CAST")
                val list = second as Collection<String>
                val code = first as Int?
                if (!v_2.P(q_2.a, code) && v_2.P(q_2.b, code)) {
                    // The list is prepended at most five times in a row. The next qualifying call
                    // clears everything and resets the counter.
                    if (q_2.e >= 5) {
                        q_2.b().clear()
                        q_2.e = 0
                    } else {
                        q_2.b().addAll(0, list)
                        q_2.e++
                    }
                }
            }
            21 -> {
                val loader = first as R2.b_2
                // j is cleared before b runs with the new Uri.
                loader.j = false
                loader.b(second as Uri)
            }
            22 -> {
                val eventName = first as String
                val parameters = second as Bundle
                if (!n1.a_2.b(S0.c::class.java)) {
                    try {
                        val context = com.facebook.t_2.a()
                        P0.m(context, null).d(eventName, parameters)
                    } catch (th: Throwable) {
                        n1.a_2.a(th, S0.c::class.java)
                    }
                }
            }
            23 -> {
                val indexer = first as S0.m
                val indexingTask = second as S0.l
                if (!n1.a_2.b(S0.m::class.java)) {
                    try {
                        try {
                            // Any earlier timer is cancelled first, so only one schedule runs.
                            // Clearing d makes the next tree count as changed even if its hash
                            // matches.
                            indexer.c?.cancel()
                            indexer.d = null
                            val timer = Timer()
                            // The indexing task runs immediately, then every 1000 ms.
                            timer.scheduleAtFixedRate(indexingTask, 0L, 1000L)
                            indexer.c = timer
                        } catch (e: Exception) {
                            Log.e(S0.m.e_2, "Error scheduling indexing job", e)
                        }
                    } catch (th: Throwable) {
                        n1.a_2.a(th, S0.m::class.java)
                    }
                }
            }
            24 -> {
                val tree = first as String
                val indexer = second as S0.m
                if (!n1.a_2.b(S0.m::class.java)) {
                    try {
                        val bytes = tree.toByteArray(j9.a_2.a)
                        val hash = h0_2.u("MD5", bytes)
                        val token = com.facebook.b_2.b()
                        // A tree is sent when its MD5 hash is null or differs from the last stored
                        // hash d.
                        if (hash == null || hash != indexer.d) {
                            indexer.b(S0.k.a(tree, token, com.facebook.t_2.b()), hash)
                        }
                    } catch (th: Throwable) {
                        n1.a_2.a(th, S0.m::class.java)
                    }
                }
            }
            25 -> (first as S6.i).a.success(second)
            26 -> (first as ConnectivityBroadcastReceiver).c.success(second as ArrayList<*>)
            27 -> TrustedWebActivityServiceConnectionPool.a(
                first as TrustedWebActivityServiceConnectionPool,
                second as Uri,
            )
            28 -> MappingRedirectableLiveData.a(first as MappingRedirectableLiveData, second as LiveData<*>)
            else -> {
                // The latch comes from first and the runnable from second, swapped relative to the
                // constructor's parameter order.
                val latch = first as CountDownLatch
                Threads.a(second as Runnable, latch)
            }
        }
    }
}
