/*
 * Runs one of many unrelated deferred actions on the single object held in [any], with the action
 * picked by an integer code fixed at construction. The secondary constructors pin the codes 0, 1,
 * 4 and 20 for their receiver types. The primary constructor lets a caller pair any object with
 * any code, and run() casts [any] to the type that code expects, so a mismatched pair fails with a
 * ClassCastException when run. The branches cover measurement upload setup and backgrounding, wake
 * lock timeout, progress animation, cast, Lottie result delivery, ad callbacks and thrown
 * exceptions. The onResumeBar, onPauseBar and onDestroyBar methods treat the same field as an
 * ImmersionBar, and onDestroyBar clears it, so every later bar call returns without work.
 */
package app.task.dispatch

import adcallbacks.AdEventCallback
import adlog.AdLog
import adrequests.AdLoadStub
import adrequests.FailedAdLoad
import adrequests.InitializationStub
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.graphics.drawable.Animatable
import android.os.RemoteException
import android.util.Log
import android.view.accessibility.AccessibilityEvent
import castinternal.PendingRequest
import castmedia.RemoteMediaChannel
import castsession.SessionRefresher
import castui.ControllerUpdate
import com.airbnb.lottie.LottieTask
import com.facebook.internal.N_2
import com.facebook.internal.O_2
import com.google.android.gms.cast.CastRemoteDisplayLocalService
import com.google.android.gms.cast.framework.media.widget.CastSeekBar
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.internal.E_2
import com.google.android.gms.common.api.internal.Q_2
import com.google.android.gms.internal.ads.zzble
import com.google.android.gms.internal.ads.zzbwa
import com.google.android.gms.measurement.internal.zzw
import com.google.android.gms.tasks.TaskCompletionSource
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.OSUtils
import com.gyf.immersionbar.b_2
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import crashshield.CrashReporter
import loaders.LoaderReleaseListener
import logging.Logger
import progress.ProgressDirection
import support.SignOutCallback
import support.StartupSignal
import wakelock.ManagedWakeLock
import java.io.IOException
import java.util.Collections

/**
 * Runnable that performs one of several deferred actions, chosen by [taskType],
 * on the object held in [any].
 */
class BarTask(var any: Any?, val taskType: Int) : Runnable {

    /**
     * Binds code 0, whose branch asks the alarm's controller to process its queue.
     */
    constructor(alarm: UploadAlarm, flag: Boolean):this(alarm,0)

    /**
     * Binds code 1, whose branch reports a disconnect for the measurement service component.
     */
    constructor(connection: MeasurementServiceConnection):this(connection,1)

    /**
     * Binds code 4, the full upload controller setup in run().
     */
    constructor(controller: UploadController, signal: StartupSignal?):this(controller,4)

    /**
     * The primary call leaves [any] null, so the bar exists only for a non-null activity; with a
     * null activity, run() code 20 and every bar method return without work.
     */
    constructor(app:Activity?):this(null,20){
        if (app != null && any == null) {
            any = ImmersionBar(app)
        }
    }

    /**
     * Each branch casts [any] to its own expected type, so the stored object must match taskType;
     * any code outside 0 to 28 reaches the final branch and is cast to AdEventCallback.
     */
    override fun run() {

        when(taskType) {
            0 -> (any as UploadAlarm).controller.processQueue()
            1 -> {
                val client = (any as MeasurementServiceConnection).client
                val context: Context = (client.host as MeasurementContext).context
                // The component name is built from the host's context and the fixed measurement
                // service class name, so the disconnect is reported for that one service.
                client.handleDisconnect(ComponentName(context, "com.google.android.gms.measurement.AppMeasurementService"))
            }
            2 -> {
                // Code 2 expects a u_2 whose d field holds the connection; after the worker check,
                // it posts ServiceClientTask code 0 to that worker instead of running the work on
                // this thread.
                val client = ((any as com.google.common.util.concurrent.u_2).d as MeasurementServiceConnection).client
                val worker = (client.host as MeasurementContext).worker
                MeasurementContext.checkService(worker)
                worker.post(ServiceClientTask(client, 0))
            }
            3 -> {
                // Code 3 marks the app backgrounded in persisted state and in the tracker, flushes
                // engagement time, sends app info, and may schedule a batch upload; the checks run
                // before each access to worker-owned state.
                val transition = any as BackgroundTransition
                val tracker = transition.listener.host as SessionTracker
                tracker.checkOnWorker()
                val host = tracker.host as MeasurementContext
                val log = host.log
                MeasurementContext.checkService(log)
                log.debug.log("Application going to the background")
                val persistedState = host.persistedState
                MeasurementContext.checkComponent(persistedState)
                persistedState.backgrounded.set(true)
                tracker.checkOnWorker()
                tracker.backgrounded = true
                val config = host.config
                // Unless the config skips engagement tracking, time is recorded up to the
                // transition's elapsed millis and the timer's pending task is cancelled.
                if (!config.skipsEngagementTracking()) {
                    val elapsedMillis = transition.elapsedMillis
                    val engagementTimer = tracker.engagementTimer
                    engagementTimer.record(elapsedMillis, false, false)
                    (engagementTimer.pendingTask as ScheduledTask).cancel()
                }
                val log2 = host.log
                MeasurementContext.checkService(log2)
                log2.info.logValue(transition.timestampMillis, "Application backgrounded at: timestamp_millis")
                val triggerManager = host.triggerManager
                MeasurementContext.checkModule(triggerManager)
                triggerManager.checkOnWorker()
                triggerManager.checkInitialized()
                val triggerHost = triggerManager.host as MeasurementContext
                val client = triggerHost.serviceClient()
                client.checkOnWorker()
                client.checkInitialized()
                // App info is not sent to a remote service that is too old
                run sendAppInfo@{
                    // Only a remote client is version-checked; returning from the labeled block
                    // skips just the app-info send, and the batch-upload step below still runs.
                    if (client.isRemote()) {
                        val utils = (client.host as MeasurementContext).utils
                        MeasurementContext.checkComponent(utils)
                        if (utils.serviceVersion() < 242600) {
                            return@sendAppInfo
                        }
                    }
                    val client2 = triggerHost.serviceClient()
                    client2.checkOnWorker()
                    client2.checkInitialized()
                    // A fresh client is fetched and checked again, and its app info is submitted
                    // as ServiceCallTask code 2.
                    val appInfo = client2.appInfo(true)
                    client2.submit(ServiceCallTask(client2, appInfo, 2))
                }
                if (config.isEnabled(null, MeasurementFlags.SCHEDULED_BATCH_UPLOAD)) {
                    val utils = host.utils
                    MeasurementContext.checkComponent(utils)
                    val context = host.context
                    // A priority package gets a fixed 1000 ms minimum latency; any other reads the
                    // per-package BATCH_UPLOAD_LATENCY flag, so a flag of 5000 gives a 5000 ms
                    // latency.
                    val latency: Long =
                        if (utils.isUploadPriority(context.packageName, config.uploadOptions)) {
                            1000L
                        } else {
                            config.getLong(context.packageName, MeasurementFlags.BATCH_UPLOAD_LATENCY)
                        }
                    MeasurementContext.checkService(log2)
                    log2.verbose.logValue(latency, "[sgtm] Scheduling batch upload with minimum latency in millis")
                    MeasurementContext.checkScheduler(host.uploadScheduler)
                    host.uploadScheduler.schedule(latency)
                }
            }
            4 -> {
                // Code 4 builds each upload component in a fixed order and attaches it to the
                // controller after its initialize call, so each later component is created after
                // the earlier ones are attached.
                val controller = any as UploadController
                controller.scheduler().checkOnWorker()
                controller.listener = UploadListener(controller)
                val store = MeasurementStore(controller)
                store.initialize()
                controller.store = store
                val config = controller.config()
                val configSource = controller.configSource
                com.google.android.gms.common.internal.q_2.i(configSource)
                config.source = configSource
                val state = UploadState(controller)
                state.initialize()
                controller.state = state
                val processor = EventProcessor(controller)
                processor.initialize()
                controller.processor = processor
                val uploadWorker = UploadWorker(controller, 1)
                uploadWorker.initialize()
                controller.uploadWorker = uploadWorker
                val sessions = SessionStore(controller)
                sessions.initialize()
                controller.sessions = sessions
                controller.alarm = UploadAlarm(controller)
                // A count mismatch, such as 4 started out of 5 expected, is only logged;
                // initialization still completes below.
                if (controller.startedCount != controller.expectedCount) {
                    controller.log().error.logValues(
                        "Not all upload components initialized",
                        controller.startedCount,
                        controller.expectedCount
                    )
                }
                // The initialized flag is set before store preparation and cleanup, so those steps
                // run with the controller already marked initialized.
                controller.initialized.set(true)
                controller.log().verbose.log("UploadController is now fully initialized")
                controller.scheduler().checkOnWorker()
                val store1 = controller.store
                UploadController.requireInitialized(store1)
                store1.prepare()
                val store2 = controller.store
                UploadController.requireInitialized(store2)
                store2.checkOnWorker()
                store2.checkInitialized()
                // Stale trigger URI cleanup runs only when the store has a database and the
                // max-age flag is non-zero; a zero flag turns it off.
                if (store2.hasDatabase()) {
                    val maxAge = MeasurementFlags.TRIGGER_URI_MAX_AGE
                    if ((maxAge.get(null) as Long) != 0L) {
                        val database: SQLiteDatabase = store2.database()
                        val storeHost = store2.host as MeasurementContext
                        // Because of abs(), rows are removed whether their timestamp lies too far
                        // in the past or in the future; with a max age of 86400000, a row 90000000
                        // ms old or 90000000 ms ahead is deleted.
                        val delete = database.delete(
                            "trigger_uris",
                            "abs(timestamp_millis - ?) > cast(? as integer)",
                            arrayOf(
                                System.currentTimeMillis().toString(),
                                maxAge.get(null).toString()
                            )
                        )
                        if (delete > 0) {
                            val log = storeHost.log
                            MeasurementContext.checkService(log)
                            log.verbose.logValue(delete, "Deleted stale trigger uris. rowsDeleted")
                        }
                    }
                }
                // The first run time is stamped only while it is still 0, so later runs keep the
                // first value.
                if (controller.state.firstRunTime.get() == 0L) {
                    val firstRunTime = controller.state.firstRunTime
                    firstRunTime.set(System.currentTimeMillis())
                }
                // Queue processing comes last, once every component above is attached.
                controller.processQueue()
            }
            5 -> {
                // Code 5 schedules an upload on the host's scheduler with the UPLOAD_DELAY flag
                // value as its delay.
                val host = (any as zzw).a
                MeasurementContext.checkScheduler(host.uploadScheduler)
                host.uploadScheduler.schedule(MeasurementFlags.UPLOAD_DELAY.get(null) as Long)
            }
            6 -> {
                val host = any as MeasurementContext
                val utils = host.utils
                MeasurementContext.checkComponent(utils)
                utils.checkOnWorker()
                // Only an eligibility value of exactly 1 registers a trigger; any other value only
                // logs a warning.
                if (utils.triggerEligibility() == 1L) {
                    val triggerManager = host.triggerManager
                    MeasurementContext.checkModule(triggerManager)
                    triggerManager.checkOnWorker()
                    // Any pending job is cancelled first, then TriggerTask code 3 starts on a new
                    // plain thread, not on the worker.
                    val pendingJob = triggerManager.pendingJob
                    pendingJob?.cancel()
                    MeasurementContext.checkModule(triggerManager)
                    Thread(TriggerTask(triggerManager, 3)).start()
                } else {
                    val log = host.log
                    MeasurementContext.checkService(log)
                    log.warn.log("registerTrigger called but app not eligible")
                }
            }
            7 -> {
                // Code 7 acts as a timeout: under the wake lock's lock, a still-held lock is
                // logged as force-released and decremented once, and if it is still held, its
                // count is set to 1 so the single release call ends it.
                val wakeLock = any as ManagedWakeLock
                synchronized(wakeLock.lock) {
                    if (wakeLock.isHeld()) {
                        Log.e(
                            "WakeLock",
                            "${wakeLock.tag} ** IS FORCE-RELEASED ON TIMEOUT **"
                        )
                        wakeLock.decrement()
                        if (wakeLock.isHeld()) {
                            wakeLock.holdCount = 1
                            wakeLock.release()
                        }
                    }

                }
            }
            8 -> {
                // Only in indeterminate mode: the one check on z picks both the direction and the
                // target, so when it holds the bar gets TO_LEFT and animates to 0, otherwise
                // TO_RIGHT and animates to progressMax, each over 1500 ms.
                val progressBar = any as CircularProgressBar
                if (progressBar.indeterminateMode) {

                    // When c_2 is non-null, B is posted to it with the same 1500 ms delay used by
                    // the animation.
                    progressBar.c_2?.postDelayed(
                        progressBar.B,
                        1500L
                    )

                    CircularProgressBar.a(
                        progressBar,
                        if (CircularProgressBar.e(progressBar.z)) {
                            ProgressDirection.TO_LEFT
                        } else {
                            ProgressDirection.TO_RIGHT
                        }
                    )
                    if (CircularProgressBar.e(progressBar.z)) {
                        (any as CircularProgressBar).setProgressWithAnimation(
                            0f,
                            1500L
                        )
                    } else {
                        progressBar.setProgressWithAnimation(
                            progressBar.progressMax,
                            1500L
                        )
                    }
                }
            }
            9 -> {
                (any as Animatable).start()
            }
            10 -> {
                // The log message includes field a; if a is false, an error naming the instance is
                // logged and the service stops itself.
                val localService = any as CastRemoteDisplayLocalService
                localService.a(
                    "onCreate after delay. The local service been started: " + localService.a
                )
                if (!localService.a) {
                    val logger = CastRemoteDisplayLocalService.e_2
                    val argument2 =
                        "The local service has not been been started, stopping it"
                    Log.e(
                        logger.tag,
                        logger.format("[Instance: %s] %s", localService, argument2)
                    )
                    localService.stopSelf()

                }
            }
            11 -> {
                val refresher = any as SessionRefresher
                // Code 11 refreshes the session with false as the argument.
                refresher.refresh(false)
            }
            12 -> {
                (any as CastSeekBar).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED)
            }
            13 -> {
                val update = any as ControllerUpdate
                val controllerActivity = update.target as ExpandedControllerActivity
                // Code 13 passes the update's payload, cast to RemoteMediaChannel, to m on the
                // update's target activity.
                controllerActivity.m(update.payload as RemoteMediaChannel)
            }
            14 -> {
                val request = any as PendingRequest
                // Under the shared PendingRequest lock, only a request that is still pending is
                // finished with 15, so a request completed earlier is left unchanged.
                synchronized(PendingRequest.LOCK) {
                    if (request.isPending()) {
                        request.finish(15)
                    }
                }
            }
            15 -> {
                // With no stored result d, nothing happens; otherwise a non-null a goes to each
                // listener in list a, and else b goes to each listener in list b.
                if ((any as LottieTask<Any?>).d != null) {
                    val result2 = (any as LottieTask<Any?>).d
                    if (result2!!.a != null) {
                        val compositionResult = result2.a
                        synchronized(any as LottieTask<Any?>) {
                            // Listeners are called from a copy taken under the task's monitor, so
                            // a listener that changes the task's list during its callback does not
                            // disturb this loop.
                            val copy =
                                ArrayList((any as LottieTask<Any?>).a)
                            copy.forEach {
                                it.onResult(compositionResult)
                            }
                        }
                    } else {
                        val compositionResult2 = result2.b
                        synchronized(any as LottieTask<Any?>) {
                            val listenersCopy =
                                ArrayList((any as LottieTask<Any?>).b)
                            // With no listener in b, the error is only logged and run() returns at
                            // once.
                            if (listenersCopy.isEmpty()) {
                                Logger.warning(
                                    "Lottie encountered an error but no failure listener was added:",
                                    compositionResult2
                                )
                                return
                            }
                            listenersCopy.forEach {
                                it.onResult(compositionResult2)
                            }
                        }
                    }
                }
            }
            16 -> {
                // Nothing runs while CrashReporter reports this task as crashing; any throwable
                // from O_2.a goes to CrashReporter instead of leaving run().
                if (CrashReporter.isCrashing(this)) {
                    return
                }
                try {
                    val message = (any as N_2)
                    O_2.a(message)
                } catch (thr: Throwable) {
                    CrashReporter.handleThrowable(thr, this)
                }
            }
            17 -> {
                (any as E_2).f()
            }
            18 -> {
                val callback = any as SignOutCallback
                // Disconnects the client held by the callback's manager, with a message naming the
                // client's class.
                val client = (callback.manager as E_2).c
                client.disconnect(client.javaClass.name + " disconnecting because it was signed out.")
            }
            19 -> {
                val connectionResult = (any as Q_2)
                // Passes a new ConnectionResult built with 4 to k on h.
                connectionResult.h.k(ConnectionResult(4))
            }
            20 -> {
                // A null bar or a bar with a null a returns; otherwise a_2 is created with that a
                // and a NullPointerException is thrown.
                val immersionBar = any as ImmersionBar?
                if (immersionBar != null) {
                    val activity = immersionBar.a
                    if (activity != null) {
                        com.gyf.immersionbar.a_2(activity)
                        throw NullPointerException()
                    }
                }

            }
            21 -> {
                // Code 21 throws a NullPointerException whose message is the builder's text.
                throw NullPointerException((any as StringBuilder).toString())
            }
            22 -> {
                // Code 22 wraps the stored exception in a RuntimeException and throws it.
                throw RuntimeException(any as Exception)
            }
            23 -> {
                // The warning is logged only when this call set the exception, so a task that
                // already has a result stays as it was with no log.
                val originalException: Exception = IOException("TIMEOUT")
                if ((any as TaskCompletionSource<*>).trySetException(originalException)) {
                    Log.w(
                        "Rpc",
                        "No response",
                    )
                }
            }
            24 -> {
                (any as LoaderReleaseListener).onLoaderReleased()
            }
            25 -> {
                // Codes 25 and 26 notify a non-null callback through zze(1); a null callback means
                // no call, and a RemoteException is logged, not rethrown.
                val callback1 = (any as FailedAdLoad).request.callback
                if (callback1 != null) {
                    try {
                        callback1.zze(1)
                    } catch (e: RemoteException) {
                        AdLog.error(
                            "Could not notify onAdFailedToLoad event.",
                            e
                        )
                    }
                }
            }

            26 -> {
                // Same handling as code 25, but the callback is read straight from the stub.
                val callback = (any as AdLoadStub).callback
                if (callback != null) {
                    try {
                        callback.zze(1)
                    } catch (e: RemoteException) {
                        AdLog.error(
                            "Could not notify onAdFailedToLoad event.",
                            e
                        )
                    }
                }
            }

            27 -> {
                // Completion is reported with an empty list; a null listener skips the call, and a
                // RemoteException is only logged.
                val initListener: zzble? = (any as InitializationStub).listener
                if (initListener != null) {
                    try {
                        initListener.zzb(
                            Collections.emptyList()
                        )
                    } catch (e: RemoteException) {
                        AdLog.error(
                            "Could not notify onComplete event.",
                            e
                        )
                    }
                }
            }
            28 -> {
                // Here [any] itself may be null; a null object skips the call, and a
                // RemoteException is logged as a warning.
                val zzbwa: zzbwa? = any as zzbwa?;
                if (zzbwa != null) {
                    try {
                        zzbwa.zze(1)
                    } catch (e: RemoteException) {
                        AdLog.warn(
                            "#007 Could not call remote method.",
                            e
                        )
                    }
                }
            }
            else -> (any as AdEventCallback).zzc()
        }

    }

    fun restoreBarState() {
        val immersionBar = any as ImmersionBar?
        if (immersionBar != null && immersionBar.m) {
        }
    }

    /**
     * After k(), c() runs on any device that is not EMUI 3.x; on EMUI 3.x, d() runs instead only
     * when m holds, g is false and i.r holds.
     */
    fun onResumeBar() {
        val immersionBar = any as ImmersionBar?
        if (immersionBar != null) {
            immersionBar.k()
            if (!OSUtils.isEMUI3_x()) {
                immersionBar.c()
            } else if (immersionBar.m && !immersionBar.g && immersionBar.i.r) {
                immersionBar.d()
            } else {
                immersionBar.c()
            }
            restoreBarState()
        }
    }

    /**
     * Removes the bar from the static list when a is non-null, and calls h() on f_2 when h_2 holds
     * and that fragment's i.i is not FLAG_SHOW_BAR.
     */
    fun onDestroyBar() {
        val immersionBar = any as ImmersionBar?
        if (immersionBar != null) {
            if (immersionBar.a != null) {
                val barList = com.gyf.immersionbar.e.a.a
                barList?.remove(immersionBar)
            }
            if (immersionBar.h_2) {
                val supportFragment = immersionBar.f_2
                if (supportFragment != null) {
                    val statusBarConfig = supportFragment.i
                    if (statusBarConfig.i != b_2.FLAG_SHOW_BAR) {
                        supportFragment.h()
                    }
                }
            }
            immersionBar.m = false
            // Clearing the field makes every later bar call on this task, and run() code 20,
            // return without work.
            any = null
        }
    }

    fun onPauseBar() {
        val immersionBar = any as ImmersionBar?
        if (immersionBar != null) {
            immersionBar.k()
            // Acts only when g is false, m holds and i is non-null: on EMUI 3.x with i.s, d()
            // runs; otherwise h() runs unless i.i is FLAG_SHOW_BAR.
            if (!immersionBar.g && immersionBar.m && immersionBar.i != null) {
                if (OSUtils.isEMUI3_x() && immersionBar.i.s) {
                    immersionBar.d()
                } else if (immersionBar.i.i != b_2.FLAG_SHOW_BAR) {
                    immersionBar.h()
                }
            }
        }

    }

}
