/*
 * Defers one call out of a fixed set until some thread runs this object, so a caller can hand it
 * to a Handler or an executor. Each instance stores a kind code and up to four untyped values.
 * run() switches on the kind, casts the values back to the types that branch expects and makes the
 * matching call. The four typed constructors set the kind themselves. With the general constructor
 * the caller chooses the kind and must put each value in the slot that branch reads. Branches
 * include error replies and camera, media, work, web view, billing, transport and prediction
 * calls.
 */
package app.dispatch2

import app.media2.MediaEventDispatcher
import app.media2.MediaEventListener
import app.media2.MediaLoadData2
import app.media2.MediaPeriodKey

import channel.ResultHolder

import transport.TransportInfo
import transport.TransportEvent

import billing.BillingConnector
import billing.BillingConnectorCompat
import billing.BillingProxyHandler
import billing.BillingRequest
import billing.Scheduler

import json.JsonObject

import android.graphics.Canvas
import android.net.http.SslError
import android.os.Message
import android.view.Surface
import android.view.View
import android.view.Window
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import androidx.camera.core.DynamicRange
import androidx.camera.core.ImageCapture
import androidx.camera.core.processing.DefaultSurfaceProcessor
import androidx.camera.core.processing.concurrent.DualSurfaceProcessor
import androidx.camera.core.processing.g_2
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MediaSourceEventListener
import androidx.webkit.WebResourceErrorCompat
import androidx.work.Configuration
import androidx.work.impl.Schedulers
import androidx.work.impl.WorkDatabase
import androidx.work.impl.model.WorkGenerationalId

import com.cloudwebrtc.webrtc.utils.AnyThreadResult
import com.cloudwebrtc.webrtc.utils.AnyThreadSink
import com.facebook.internal.h0_2
import com.facebook.t_2
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.crashlytics.internal.metadata.UserMetadata

import suggestions.ActionType
import suggestions.Coordinator

import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.firebase.analytics.FlutterFirebaseAnalyticsPlugin
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.core.GeneratedAndroidFirebaseCore
import io.flutter.plugins.webviewflutter.WebViewClientProxyApi
import io.sentry.ILogger
import io.sentry.IScopes
import io.sentry.SentryOptions
import io.sentry.android.core.BuildInfoProvider
import io.sentry.android.core.EnvelopeFileObserverIntegration
import io.sentry.android.core.internal.util.FirstDrawDoneListener
import io.sentry.android.core.internal.util.ScreenshotUtils

import java.lang.reflect.Proxy
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor

import crashguard.CrashReporter

import scheduler.EventTransportScheduler

import callbacks.ValueProvider

import backend.TransportBackendImpl

import ml.MtmlEventType
import ml.MtmlPredictor

import concurrency.SerialExecutor

import reply.ResultWrapper

import suggestions.PredictionModel

// Runnable that performs one of several deferred calls, selected by [kind],
// using up to four captured values.
class DispatchTask : Runnable {
    /**
     * Selects the branch that run() takes. Values 0 to 27 have their own branches. Any other value
     * falls to the final else branch, which reads target as a ResultWrapper and sends an error
     * reply like kind 0.
     */
    val kind: Int
    /**
     * Usually the object the deferred call acts on. For kinds 26 and 27 it is instead a Window or
     * a View, passed as the first argument of a static helper.
     */
    val target: Any?
    val second: Any?
    val first: Any?
    val third: Any?

    constructor(target: JsonObject?, first: String?, second: Coordinator?, third: String?) {
        // Sets kind 14, the prediction branch. That branch reads target as the activity context
        // JSON, first as the button text, second as the Coordinator and third as a callback id.
        this.kind = 14
        this.target = target
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * Sets kind 1. run() reports a downstream format change to the listener in second, using the
     * window index of the dispatcher in target.
     */
    constructor(
        target: MediaEventDispatcher?,
        second: MediaEventListener?,
        first: MediaPeriodKey?,
        third: MediaLoadData2?
    ) {
        // Fields are assigned by their own names here, so the parameter order (target, second,
        // first, third) is free to differ from the general constructor's order.
        this.kind = 1
        this.target = target
        this.second = second
        this.first = first
        this.third = third
    }

    /**
     * Sets kind 16. Branch 16 reads the options from third, the string from first and the
     * completion source from second, which matches these parameter names.
     */
    constructor(
        target: FlutterFirebaseCorePlugin?,
        third: GeneratedAndroidFirebaseCore.CoreFirebaseOptions?,
        first: String?,
        second: TaskCompletionSource<Void?>?
    ) {
        this.kind = 16
        this.target = target
        this.third = third
        this.first = first
        this.second = second
    }

    /**
     * Sets kind 25. Branch 25 passes third, second and first in that order, which is the reverse
     * of how the other forwarding branches order them.
     */
    constructor(target: EnvelopeFileObserverIntegration?, third: IScopes?, second: SentryOptions?, first: String?) {
        this.kind = 25
        this.target = target
        this.third = third
        this.second = second
        this.first = first
    }

    /**
     * The caller chooses the kind here. The parameter order is target, first, third, second, the
     * same order most branches pass the values on. For example, ReplyOnce.error passes (result,
     * code, message, details, 0), so branch 0 ends up calling result.error(code, message,
     * details).
     */
    constructor(target: Any?, first: Any?, third: Any?, second: Any?, kind: Int) {
        this.kind = kind
        this.target = target
        this.first = first
        this.third = third
        this.second = second
    }

    /**
     * Casts are checked only when run() executes. A value that does not fit its cast, including
     * null where the cast is non-null, throws on the thread running the task. Only branches 3, 4,
     * 10 and 14 contain a try block, and even those do some casts before it.
     */
    override fun run() {
        when (kind) {
            // Error reply. The code comes from first, the optional message from third, and the
            // details from second, which may be any object.
            0 -> (target as MethodChannel.Result).error(
                first as String,
                third as String?,
                second
            )

            1 -> (second as MediaEventListener).onDownstreamFormatChanged(
                (target as MediaEventDispatcher).windowIndex,
                first as MediaPeriodKey,
                third as MediaLoadData2
            )

            // Same error reply as kind 0, but it goes through the result held by a ResultHolder.
            2 -> (target as ResultHolder).result.error(
                first as String,
                third as String?,
                second
            )

            3 -> {
                val billingInstance = target as BillingConnector

                val performTask = first as Runnable?

                val request = third as BillingRequest

                val connectionInstance = second as ArrayList<Any>?

                if (CrashReporter.isDisabled(BillingConnector::class.java)) {
                    // When CrashReporter reports BillingConnector as disabled, this branch does
                    // nothing at all.
                    return
                }

                try {
                    val clazz = billingInstance.proxyInterface

                    // Creates a dynamic proxy that implements the connector's proxyInterface.
                    // Every call made on the proxy goes to a BillingProxyHandler built from the
                    // connector and the optional Runnable in first.
                    val proxy = Proxy.newProxyInstance(
                        clazz.classLoader,
                        arrayOf<Class<*>>(clazz),
                        BillingProxyHandler(
                            billingInstance,
                            performTask
                        )
                    )

                    // The factory receives the request and the optional list from second. Either
                    // of them being null is left to the factory to handle.
                    val params = billingInstance.paramFactory.create(
                        request, connectionInstance
                    )

                    val connectionClazz = billingInstance.billingClass
                    Scheduler.bind(
                        billingInstance.connection,
                        connectionClazz,
                        billingInstance.billingClient,
                        params,
                        proxy
                    )
                } catch (throwable: Throwable) {
                    // Any Throwable from building the proxy, building the parameters or binding is
                    // reported against BillingConnector and swallowed. run() then returns
                    // normally.
                    CrashReporter.report(throwable, BillingConnector::class.java)
                    return
                }

            }

            // Same flow as kind 3, but for BillingConnectorCompat. The handler gets the Runnable
            // wrapped in a one-element array, and binding is skipped when buildParams returns
            // null.
            4 -> {
                val billingInstance = target as BillingConnectorCompat

                val performTask = first as Runnable?

                val request = third as BillingRequest

                val connectionInstance = second as ArrayList<Any>?

                if (CrashReporter.isDisabled(
                        BillingConnectorCompat::class.java
                    )
                ) {
                    return
                }

                try {
                    val clazz = billingInstance.proxyInterface

                    val proxy = Proxy.newProxyInstance(
                        clazz.classLoader,
                        arrayOf<Class<*>>(clazz),
                        BillingProxyHandler(
                            billingInstance,
                            arrayOf<Any?>(performTask)
                        )
                    )

                    val params = billingInstance.buildParams(
                        request, connectionInstance
                    )

                    // When params is null, nothing is bound and nothing is reported.
                    if (params != null) {
                        Scheduler.bind(
                            billingInstance.connectionHolder,
                            billingInstance.billingClass, billingInstance.billingClient,
                            params, proxy
                        )
                    }
                } catch (throwable: Throwable) {
                    CrashReporter.report(
                        throwable,
                        BillingConnectorCompat::class.java
                    )
                    return
                }

            }

            // Kinds 5 to 9 forward to static helpers. They pass target first, followed by first,
            // third and second.
            5 -> ImageCapture.f(
                target as ImageCapture,
                first as ImageCapture.OutputFileOptions,
                third as Executor,
                second as ImageCapture.OnImageSavedCallback
            )

            6 -> DefaultSurfaceProcessor.d(
                target as DefaultSurfaceProcessor,
                first as DynamicRange,
                third as MutableMap<AutoCloseable, Surface>,
                second as CallbackToFutureAdapter.Completer<Void>
            )

            7 -> DualSurfaceProcessor.h(
                target as DualSurfaceProcessor,
                first as DynamicRange,
                third as MutableMap<AutoCloseable, Surface>,
                second as CallbackToFutureAdapter.Completer<Void>
            )

            8 -> MediaSourceEventListener.EventDispatcher.b(
                target as MediaSourceEventListener.EventDispatcher,
                first as MediaSourceEventListener,
                third as MediaSource.MediaPeriodId?,
                second as MediaLoadData
            )

            9 -> Schedulers.b(
                target as List<androidx.work.impl.Scheduler>,
                first as WorkGenerationalId,
                third as Configuration,
                second as WorkDatabase
            )

            // Schedules a transport event on the backend named by transportInfo. The casts and the
            // backendName read happen outside the try block, so a value of the wrong type throws
            // from run() instead of reaching the callback.
            10 -> {
                val transportInfo = first as TransportInfo
                val backendName = transportInfo.backendName
                val callback = third as ValueProvider
                val event = second as TransportEvent
                val eventScheduler = target as EventTransportScheduler
                val logger = EventTransportScheduler.LOGGER
                try {
                    val backend = eventScheduler.backendRegistry.get(backendName)
                    // An unregistered backend name does not throw. It is logged as a warning and
                    // passed to the callback as an IllegalArgumentException.
                    if (backend == null) {
                        val message = "Transport backend '$backendName' is not registered"
                        logger.warning(message)
                        callback.onScheduled(IllegalArgumentException(message))
                    } else {
                        val preparedEvent = (backend as TransportBackendImpl).prepare(event)
                        val executor = eventScheduler.executor
                        val task = g_2(eventScheduler, transportInfo, 4, preparedEvent)
                        (executor as SerialExecutor).execute(task)
                        // The callback gets null as soon as execute returns. So it does not report
                        // anything that happens later when the submitted task runs.
                        callback.onScheduled(null)
                    }
                } catch (exception: Exception) {
                    // Any Exception from the lookup, prepare or execute is logged with its message
                    // and handed to the callback in place of null.
                    logger.warning("Error scheduling event " + exception.message)
                    callback.onScheduled(exception)
                }
            }

            // Kinds 11 to 13, 15 and 17 to 24 forward the same way as kinds 5 to 9: target, first,
            // third, then second.
            11 -> AnyThreadResult.a(
                target as AnyThreadResult,
                first as String,
                third as String?,
                second
            )

            12 -> AnyThreadSink.b(
                target as AnyThreadSink,
                first as String,
                third as String?,
                second
            )

            13 -> UserMetadata.c(
                target as UserMetadata,
                first as String,
                third as MutableMap<Any?, Any?>?,
                second as MutableList<Any?>?
            )

            // Builds a feature vector from the activity context and a text from the button text
            // plus the coordinator's settings. Both use the lowercased string obtained at the
            // start. A model then predicts one event name from them.
            14 -> {
                val activityContext = target as JsonObject?

                val buttonText = first as String?

                val settings = second as Coordinator

                val callbackId = third as String?

                if (CrashReporter.isDisabled(
                        Coordinator::class.java
                    )
                ) {
                    return
                }

                try {
                    var deviceSessionId = h0_2.n(
                        t_2.a()
                    )
                    // lowercase uses the default locale. Under locales with special case rules,
                    // such as Turkish dotted and dotless i, the same input can give a different
                    // string.
                    deviceSessionId = deviceSessionId.lowercase(Locale.getDefault())

                    val capturedEvents = PredictionModel.extractFeatures(
                        activityContext, deviceSessionId
                    )

                    val queriedEvents = PredictionModel.buildText(
                        buttonText, settings.settings, deviceSessionId
                    )

                    // Without a feature vector nothing is predicted or recorded, and the text
                    // built just above is discarded.
                    if (capturedEvents == null) {
                        return
                    }

                    // The predictor takes batches. The single feature vector and the single text
                    // are each wrapped in one-element arrays, and only results[0] is read.
                    val results = MtmlPredictor.predict(
                        MtmlEventType.MTML_APP_EVENT_PREDICTION,
                        arrayOf<FloatArray>(capturedEvents),
                        arrayOf<String?>(queriedEvents)
                    )

                    if (results != null) {
                        val eventName = results[0]

                        // Every predicted name is recorded against callbackId, including "other".
                        ActionType.record(
                            callbackId, eventName
                        )

                        // Only a name other than "other" is passed on to handlePrediction,
                        // together with the button text and the features.
                        if ("other" != eventName) {
                            val viewIds = Coordinator.viewIds
                            PredictionModel.handlePrediction(
                                eventName, buttonText, capturedEvents
                            )
                        }
                    }
                } catch (ignored: Exception) {
                } catch (throwable: Throwable) {
                    // An Exception ends this branch without any report. Only other Throwables,
                    // such as Errors, are reported against Coordinator.
                    CrashReporter.report(throwable, Coordinator::class.java)
                    return
                }

            }

            15 -> FlutterFirebaseAnalyticsPlugin.r(
                target as FlutterFirebaseAnalyticsPlugin,
                first as String,
                third as String?,
                second as TaskCompletionSource<Void?>
            )

            16 -> FlutterFirebaseCorePlugin.h(
                target as FlutterFirebaseCorePlugin,
                third as GeneratedAndroidFirebaseCore.CoreFirebaseOptions?,
                first as String,
                second as TaskCompletionSource<Void?>
            )

            17 -> WebViewClientProxyApi.WebViewClientCompatImpl.t(
                target as WebViewClientProxyApi.WebViewClientCompatImpl,
                first as WebView, third as Message, second as Message
            )

            18 -> WebViewClientProxyApi.WebViewClientCompatImpl.h(
                target as WebViewClientProxyApi.WebViewClientCompatImpl,
                first as WebView,
                third as SslErrorHandler,
                second as SslError
            )

            19 -> WebViewClientProxyApi.WebViewClientCompatImpl.u(
                target as WebViewClientProxyApi.WebViewClientCompatImpl,
                first as WebView,
                third as WebResourceRequest,
                second as WebResourceErrorCompat
            )

            20 -> WebViewClientProxyApi.WebViewClientCompatImpl.r(
                target as WebViewClientProxyApi.WebViewClientCompatImpl,
                first as WebView,
                third as WebResourceRequest,
                second as WebResourceResponse
            )

            21 -> WebViewClientProxyApi.WebViewClientImpl.c(
                target as WebViewClientProxyApi.WebViewClientImpl,
                first as WebView, third as Message, second as Message
            )

            22 -> WebViewClientProxyApi.WebViewClientImpl.n(
                target as WebViewClientProxyApi.WebViewClientImpl,
                first as WebView,
                third as SslErrorHandler,
                second as SslError
            )

            23 -> WebViewClientProxyApi.WebViewClientImpl.r(
                target as WebViewClientProxyApi.WebViewClientImpl,
                first as WebView,
                third as WebResourceRequest,
                second as WebResourceError
            )

            24 -> WebViewClientProxyApi.WebViewClientImpl.l(
                target as WebViewClientProxyApi.WebViewClientImpl,
                first as WebView,
                third as WebResourceRequest,
                second as WebResourceResponse
            )

            // Argument order here is third, second, first, which is how the kind 25 constructor's
            // named parameters line up with this helper.
            25 -> EnvelopeFileObserverIntegration.a(
                target as EnvelopeFileObserverIntegration,
                third as IScopes?,
                second as SentryOptions?,
                first as String?
            )

            // Kinds 26 and 27 take a Window or a View as target and pass it as the first argument
            // of a static helper.
            26 -> FirstDrawDoneListener.b(
                target as Window,
                first as Window.Callback?,
                third as Runnable?,
                second as BuildInfoProvider?
            )

            27 -> ScreenshotUtils.a(
                target as View,
                first as Canvas?, third as ILogger?, second as CountDownLatch?
            )

            else -> (target as ResultWrapper).result.error(
                first as String,
                third as String?,
                second
            )
        }
    }
}
