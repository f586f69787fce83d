/*
 * Packs one deferred call into a single Runnable. The constructor stores three untyped values and
 * an integer, and run() uses the integer to pick one branch. That branch casts the values to the
 * types it expects and passes them to a call on a library, player, billing, login, browser or
 * plugin object. Because the fields are typed Any?, nothing checks that kind and values match when
 * the object is built; a mismatch shows up only as a ClassCastException when run() executes.
 * Branches share no state; each reads only the three captured values and what those objects hold.
 */
package app.dispatch

import app.callbacks.FormatApplier
import app.media2.MediaEventDispatcher
import app.media2.MediaEventListener
import app.media2.MediaLoadData2
import app.media2.MediaPeriodKey
import app.support.TypedHolder
import auth.CustomTabsLauncher
import billing.ProductType
import billing.PurchaseHistoryFetcher
import billing.PurchaseHistoryListener
import billing.PurchaseTracker
import collect.ReadOnlyList
import collect.ReadOnlyListBuilder
import config.ParameterListener
import decoder.FormatEvaluation
import platform.Util2
import playback.Format2
import playback.PeriodHolder
import playback.PlaybackControl
import playback.PlayerCore
import playback.RecordingHost
import safety.CrashReporter
import video.VideoEventRelay

import android.content.Context
import android.os.Bundle
import android.util.Log

import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsSession
import androidx.camera.core.ImageProcessor
import androidx.camera.core.processing.DefaultSurfaceProcessor
import androidx.camera.core.processing.InternalImageProcessor
import androidx.camera.core.processing.SurfaceEdge
import androidx.camera.core.processing.SurfaceProcessorNode
import androidx.camera.core.processing.concurrent.DualSurfaceProcessor
import androidx.camera.video.internal.audio.AudioSource
import androidx.camera.video.internal.audio.AudioStream
import androidx.camera.video.internal.audio.BufferedAudioStream
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.content.ContextCompat
import androidx.media3.common.Format
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSourceEventListener
import androidx.room.QueryInterceptorDatabase
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewStartUpConfig
import androidx.work.WorkRequest
import androidx.work.impl.Processor
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.WorkerUpdater
import androidx.work.impl.WorkerWrapper
import androidx.work.impl.utils.futures.SettableFuture

import com.facebook.appevents.iap.InAppPurchaseBillingClientWrapper
import com.facebook.login.CustomTabLoginMethodHandler
import com.facebook.login.LoginClient
import com.facebook.login.NativeAppLoginMethodHandler
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.util.concurrent.r_2
import com.google.common.util.concurrent.z_2
import com.google.crypto.tink.internal.s_2
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.ConfigGetParameterHandler

import io.flutter.plugins.firebase.analytics.FlutterFirebaseAnalyticsPlugin
import io.flutter.plugins.firebase.auth.FlutterFirebaseAuthUser
import io.flutter.plugins.firebase.auth.GeneratedAndroidFirebaseAuth
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.crashlytics.FlutterFirebaseCrashlyticsPlugin

import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/**
 * Runnable that runs one of several deferred calls, selected by [kind], on the captured
 * [target], [payload] and [extra].
 */
class SwitchRunnable(
    val target: Any?,
    val payload: Any?,
    val kind: Int,
    val extra: Any?,
) : Runnable {

    /**
     * Executes exactly one branch per call, and the values are cast again on every run. Running
     * the same instance twice therefore repeats the call with the same captured objects.
     */
    override fun run() {
        // Cases 0 through 28 each have their own branch. Every other value, negative ones
        // included, reaches the else branch, so kind 29 and kind -1 both end in the Crashlytics
        // plugin call.
        when (kind) {
            0 -> {
                // These casts sit outside the try below. A wrong payload or extra type therefore
                // throws a ClassCastException out of run() and is not reported.
                val argument = payload as String
                val listener = extra as RequestListener
                (target as TypedHolder).run {
                    try {
                        (secondary as org.chromium.net.b_2).e(argument, listener)
                    } catch (e: Exception) {
                        // Only failures of the call on secondary are caught here. They go to
                        // reportUnexpectedError instead of being thrown, so the caller of run()
                        // sees no exception from that call.
                        reportUnexpectedError(e)
                    }
                }
            }
            1 -> {
                // The dispatcher's windowIndex and mediaPeriodKey are read when run() executes,
                // not when the runnable is built. The listener gets those current values together
                // with the captured load data.
                val e = target as MediaEventDispatcher
                (payload as MediaEventListener).onUpstreamDiscarded(
                    e.windowIndex, e.mediaPeriodKey, extra as MediaLoadData2
                )
            }
            2 -> {
                val runnable = target as kotlin.jvm.internal.F_2
                val typedHolder = payload as PurchaseTracker
                val runnable2 = extra as Context
                // The whole billing query is skipped while CrashReporter reports
                // PurchaseHistoryFetcher as crashing, so no call reaches the billing wrapper in
                // that state.
                if (!CrashReporter.isCrashing(PurchaseHistoryFetcher::class.java)) {
                    // Queries subscription history only. The listener is built from the captured
                    // tracker (payload), the Context (extra) and the constant 1.
                    try {
                        (runnable.a as InAppPurchaseBillingClientWrapper).queryPurchaseHistory(
                            ProductType.SUBS,
                            PurchaseHistoryListener(typedHolder, runnable2, 1)
                        )
                    } catch (th: Throwable) {
                        // Any Throwable, errors included, goes to CrashReporter under the same
                        // class key used for the check above instead of escaping run().
                        CrashReporter.handleThrowable(th, PurchaseHistoryFetcher::class.java)
                    }
                }
            }
            3 -> {
                // The two Runnables reach the helper in payload-then-extra order, so swapping them
                // at construction swaps their positions in the call.
                val secondTask = extra as Runnable
                DefaultSurfaceProcessor.m(target as DefaultSurfaceProcessor, payload as Runnable, secondTask)
            }
            // Cases 3 to 18, 21, 22 and 26 onward share one shape: cast the three values and pass
            // them in a fixed order to a single class-level helper. The order of the constructor
            // arguments must therefore match that helper's parameter order.
            4 -> {
                val internalImageProcessor = target as InternalImageProcessor
                val bufferProvider = payload as ImageProcessor.Request
                val completer = extra as CallbackToFutureAdapter.Completer<*>
                InternalImageProcessor.b(internalImageProcessor, bufferProvider, completer)
            }
            5 -> {
                val surfaceProcessorNode = target as SurfaceProcessorNode
                val surfaceEdge = payload as SurfaceEdge
                val entry = extra as Map.Entry<*, *>
                SurfaceProcessorNode.a(surfaceProcessorNode, surfaceEdge, entry)
            }
            6 -> {
                val dualSurfaceProcessor = target as DualSurfaceProcessor
                val firstTask = payload as Runnable
                val secondTask = extra as Runnable
                DualSurfaceProcessor.a(dualSurfaceProcessor, firstTask, secondTask)
            }
            7 -> {
                val audioSource = target as AudioSource
                val backgroundExecutor = payload as Executor
                val audioSourceCallback = extra as AudioSource.AudioSourceCallback
                AudioSource.b(audioSource, backgroundExecutor, audioSourceCallback)
            }
            // Unlike case 7, payload holds the callback and extra holds the executor here.
            // Building the runnable with the case 7 order fails at the cast.
            8 -> {
                val audioStream = target as BufferedAudioStream
                val audioStreamCallback = payload as AudioStream.AudioStreamCallback
                val executor = extra as Executor
                BufferedAudioStream.e(audioStream, audioStreamCallback, executor)
            }
            9 -> {
                @Suppress("UNCHECKED_CAST")
                val future = target as z_2<Any?>
                val resultFuture = payload as com.google.common.util.concurrent.F_2<*>
                @Suppress("UNCHECKED_CAST")
                val asyncFunction = extra as r_2<Any?, Any?>
                Util.c(future, resultFuture, asyncFunction)
            }
            10 -> {
                val resultFuture = target as com.google.common.util.concurrent.F_2<*>
                val runnable = payload as Runnable
                // extra is passed on without a cast, so this branch accepts any value, null
                // included, in that slot.
                Util.a(resultFuture, runnable, extra)
            }
            11 -> {
                val eventDispatcher = target as AudioRendererEventListener.EventDispatcher
                val format = payload as Format
                val decoderReuseEvaluation = extra as DecoderReuseEvaluation
                AudioRendererEventListener.EventDispatcher.h(eventDispatcher, format, decoderReuseEvaluation)
            }
            12 -> {
                val eventDispatcher = target as DrmSessionEventListener.EventDispatcher
                val drmSessionEventListener = payload as DrmSessionEventListener
                val exc = extra as Exception
                DrmSessionEventListener.EventDispatcher.e(eventDispatcher, drmSessionEventListener, exc)
            }
            13 -> {
                val eventDispatcher2 = target as MediaSourceEventListener.EventDispatcher
                val listener = payload as MediaSourceEventListener
                val mediaLoadData3 = extra as MediaLoadData
                MediaSourceEventListener.EventDispatcher.e(eventDispatcher2, listener, mediaLoadData3)
            }
            14 -> {
                val queryInterceptorDatabase = target as QueryInterceptorDatabase
                val query = payload as String
                @Suppress("UNCHECKED_CAST")
                val bindArgs = extra as Array<Any?>
                QueryInterceptorDatabase.k(queryInterceptorDatabase, query, bindArgs)
            }
            // Same target type as case 14, but the query arguments arrive as an ArrayList instead
            // of an array and go to a different helper.
            15 -> {
                val queryInterceptorDatabase2 = target as QueryInterceptorDatabase
                val query2 = payload as String
                val list = extra as ArrayList<*>
                QueryInterceptorDatabase.a(queryInterceptorDatabase2, query2, list)
            }
            16 -> {
                val webViewStartUpConfig = target as WebViewStartUpConfig
                val success = payload as WebViewCompat.WebViewStartUpCallback
                val context = extra as Context
                WebViewCompat.b(webViewStartUpConfig, success, context)
            }
            17 -> {
                val processor = target as Processor
                @Suppress("UNCHECKED_CAST")
                val future = payload as z_2<Boolean?>
                val workerWrapper = extra as WorkerWrapper
                Processor.c(processor, future, workerWrapper)
            }
            18 -> {
                val future = target as SettableFuture<*>
                val workRequest = payload as WorkManagerImpl
                val workRequest2 = extra as WorkRequest
                // The future comes first, then the WorkManagerImpl from payload and the
                // WorkRequest from extra, in that order.
                WorkerUpdater.b(future, workRequest, workRequest2)
            }
            19 -> {
                val customTabLoginMethodHandler = target as CustomTabLoginMethodHandler
                val request = payload as LoginClient.Request
                val bundle = extra as Bundle
                // m gets the bundle first. Only if m returns normally does s get the bundle with a
                // null exception. If either call throws com.facebook.o, s is called again with a
                // null bundle and the exception.
                try {
                    customTabLoginMethodHandler.m(request, bundle)
                    customTabLoginMethodHandler.s(request, bundle, null)
                } catch (ex: com.facebook.o) {
                    customTabLoginMethodHandler.s(request, null, ex)
                }
            }
            20 -> {
                val nativeAppLoginMethodHandler = target as NativeAppLoginMethodHandler
                val request2 = payload as LoginClient.Request
                val bundle2 = extra as Bundle
                // On success, m and then u both receive the request and the bundle.
                try {
                    nativeAppLoginMethodHandler.m(request2, bundle2)
                    nativeAppLoginMethodHandler.u(request2, bundle2)
                } catch (v2: com.facebook.v_2) {
                    val error = v2.a
                    // Forwards the error's e, the result of its c(), and the string form of its c
                    // field. The o clause below passes null on both sides of the exception
                    // message.
                    nativeAppLoginMethodHandler.s(request2, error.e, error.c(), error.c.toString())
                } catch (ex2: com.facebook.o) {
                    nativeAppLoginMethodHandler.s(request2, null, ex2.message, null)
                }
            }
            21 -> {
                val crashlyticsCore = target as CrashlyticsCore
                val throwable = payload as Throwable
                val map = extra as Map<String?, String?>
                CrashlyticsCore.i(crashlyticsCore, throwable, map)
            }
            22 -> {
                val listener = target as ParameterListener
                val key = payload as String
                val configContainer = extra as ConfigContainer
                ConfigGetParameterHandler.a(listener, key, configContainer)
            }
            23 -> {
                val host = target as RecordingHost
                // The builder is built once per run. That one list feeds both the stored copy and
                // the first-element lookup below.
                val next = (payload as ReadOnlyListBuilder).build()
                val recordingWorker = host.recorder
                val playback = recordingWorker.player as PlaybackControl
                val queueTracker = recordingWorker.queueTracker as s_2
                // c_2 is replaced with a copy of the new list on every run, even when the list is
                // empty.
                queueTracker.c_2 = ReadOnlyList.copyOf(next)
                // For an empty list, f and g keep whatever they held before. For a list [A, B], f
                // becomes A and g becomes the key from extra; B is kept only inside the copied
                // list.
                if (!next.isEmpty()) {
                    queueTracker.f = next[0] as MediaPeriodKey
                    queueTracker.g = extra as MediaPeriodKey
                }
                // e is computed only while it is null, from the player, the copied list, f and a.
                // Once it is set, later runs with a different list leave it unchanged.
                if (queueTracker.e == null) {
                    queueTracker.e = s_2.i(
                        playback,
                        queueTracker.c_2 as ReadOnlyList,
                        queueTracker.f as MediaPeriodKey,
                        queueTracker.a as PeriodHolder
                    )
                }
                // The player's current state is passed to l last, after the list, f, g and e have
                // already been updated.
                queueTracker.l((playback as PlayerCore).currentState())
            }
            24 -> {
                val relay = target as VideoEventRelay
                @Suppress("UNUSED_VARIABLE")
                val apiLevel = Util2.apiLevel
                // The player's format is assigned before the snapshot is taken, so the snapshot is
                // read after the new format is in place.
                val core = relay.owner.player
                val format2 = payload as Format2
                core.format = format2
                val recorder = core.recorder
                val snapshot = recorder.currentEventSnapshot()
                // The same snapshot is used twice: as the first argument of sendEvent and inside
                // the FormatApplier, built with the format and the evaluation taken from extra.
                recorder.sendEvent(snapshot, 1017, FormatApplier(snapshot, format2, extra as FormatEvaluation))
            }
            25 -> {
                val launcher = target as CustomTabsLauncher
                var customTabsAvailable = false
                try {
                    // Waits 0 seconds when serviceConnection is null and 1 second otherwise.
                    // Without a connection, the flag is true only if the latch is already at zero.
                    // With one, it is true only if the latch reaches zero within that second. An
                    // interrupt leaves it false.
                    customTabsAvailable = launcher.sessionLatch.await(
                        if (launcher.serviceConnection == null) 0L else 1L, TimeUnit.SECONDS
                    )
                } catch (e: InterruptedException) {
                    // Launch without waiting any longer for the session.
                }
                Log.d("h", "Launching URI. Custom Tabs available: $customTabsAvailable")
                // sessionRef may hold null, in which case the builder gets a null session.
                val customTabsIntentBuilder =
                    CustomTabsIntent.Builder(launcher.sessionRef.get() as CustomTabsSession?)
                val customTabsSession = launcher.options
                // The title setting comes from the options' a field, and the share state is always
                // the constant 2.
                val show = customTabsIntentBuilder.setShowTitle(
                    customTabsSession.a
                ).setShareState(2)
                val context = payload as Context
                val toolbarColor = customTabsSession.c
                // The color value is passed to ContextCompat.getColor as a resource id, and only
                // values above zero are used. A value of 0 or less leaves the default color scheme
                // untouched.
                if (toolbarColor > 0) {
                    show.setDefaultColorSchemeParams(
                        CustomTabColorSchemeParams.Builder().setToolbarColor(
                            ContextCompat.getColor(context, toolbarColor)
                        ).build()
                    )
                }
                // The Uri from extra is set on the intent after the builder produces it, so it is
                // the intent's data when the activity starts.
                val data = show.build().intent.setData(extra as android.net.Uri)
                try {
                    // If no app can handle the intent, ActivityNotFoundException is caught and
                    // only logged. Other exceptions from startActivity propagate out of run().
                    context.startActivity(data)
                } catch (e2: android.content.ActivityNotFoundException) {
                    Log.e(
                        "h",
                        "Could not find any Browser application installed in this device to handle the intent."
                    )
                }
            }
            26 -> {
                val firebaseAnalyticsPlugin =
                    target as FlutterFirebaseAnalyticsPlugin
                val appName =
                    payload as String
                // In cases 26 and 28 the TaskCompletionSource is taken from extra. The else branch
                // takes it from payload.
                val taskCompletionSource = extra as TaskCompletionSource<String?>
                FlutterFirebaseAnalyticsPlugin.d(firebaseAnalyticsPlugin, appName, taskCompletionSource)
            }
            27 -> {
                val authPigeonFirebaseApp =
                    target as GeneratedAndroidFirebaseAuth.AuthPigeonFirebaseApp
                val result = payload as GeneratedAndroidFirebaseAuth.Result<*>
                // The cast is to a nullable Boolean, so a null extra passes it and reaches the
                // helper as null.
                val flag = extra as Boolean?
                FlutterFirebaseAuthUser.F(authPigeonFirebaseApp, result, flag)
            }
            28 -> {
                val flutterFirebaseCorePlugin = target as FlutterFirebaseCorePlugin
                val firebaseApp2 = payload as FirebaseApp
                val taskCompletionSource2 = extra as TaskCompletionSource<Any?>
                FlutterFirebaseCorePlugin.m(flutterFirebaseCorePlugin, firebaseApp2, taskCompletionSource2)
            }
            else -> {
                // Reached for any kind not matched above. Here the TaskCompletionSource is the
                // payload and the FirebaseApp the extra, the reverse of case 28, where the
                // FirebaseApp comes first.
                val flutterFirebaseCrashlyticsPlugin =
                    target as FlutterFirebaseCrashlyticsPlugin
                val taskCompletionSource3 = payload as TaskCompletionSource<Any?>
                val firebaseApp3 = extra as FirebaseApp
                FlutterFirebaseCrashlyticsPlugin.a(flutterFirebaseCrashlyticsPlugin, taskCompletionSource3, firebaseApp3)
            }
        }
    }
}
