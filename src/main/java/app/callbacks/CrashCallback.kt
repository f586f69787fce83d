/*
 * One class serves as several library callback interfaces at once, and most overrides just forward
 * their arguments to a static helper of the library that declares the interface. The Int kind
 * chosen at construction changes behaviour only in onCompleted and run(IScope). In onCompleted,
 * kind 28 installs a LicenseManager as the process-wide uncaught exception handler under
 * LicenseManager.lock, then, when the CrashShield check passes, builds one request per valid
 * stored report and sends them as a batch. Any other kind reads stored error reports, drops
 * incomplete ones, sorts them and uploads at most 1000. Both paths read files from
 * ReportStore.getReportDir and treat a null directory as holding no files.
 */
package app.callbacks

import android.util.Log
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import app.comparators.SortComparator
import com.facebook.A_2
import com.facebook.B_2
import com.facebook.C_2
import com.facebook.L_2
import com.facebook.internal.D_2
import com.facebook.internal.FeatureManager.Callback
import com.facebook.internal.G_2
import com.facebook.internal.X_2
import com.facebook.internal.h0_2
import com.facebook.internal.w_2
import com.facebook.t_2
import com.facebook.y_2
import crash.LicenseManager
import dispatch.ListenerEvent
import errors.ErrorReport
import events.EventListener
import instrument.CrashShieldState
import instrument.ReportStore
import io.flutter.util.ViewUtils
import io.intercom.android.sdk.activities.IntercomCarouselActivity
import io.sentry.IScope
import io.sentry.ScopeCallback
import io.sentry.SentryUUID
import io.sentry.android.replay.capture.SessionCaptureStrategy
import io.sentry.util.HintUtils
import io.sentry.util.LazyEvaluator
import io.sentry.util.TracingUtils
import java.io.File
import json.JsonArray
import json.JsonException
import json.JsonObject
import reporting.CrashReporter
import reports.ActionType

/** Callback shared by several listeners; [kind] selects the behaviour where it differs. */
class CrashCallback(val kind: Int) :
    ListenerEvent,
    OnApplyWindowInsetsListener,
    ScopeCallback,
    LazyEvaluator.Evaluator<Any>,
    HintUtils.SentryHintFallback,
    HintUtils.SentryConsumer<Any>,
    ViewUtils.ViewVisitor,
    Callback {

    /**
     * The cast throws ClassCastException when the listener is not a CallbackEventListener; its
     * result is not kept, so the check is the only effect.
     */
    override fun onAttached(view: EventListener) {
        // Every kind only requires the listener to be a CallbackEventListener
        view as CallbackEventListener
    }

    override fun accept(t: Any) {
        HintUtils.d(t)
    }

    override fun onApplyWindowInsets(
        windowRoot: View,
        windowInsets: WindowInsetsCompat
    ): WindowInsetsCompat {
        return IntercomCarouselActivity.l(windowRoot, windowInsets)
    }

    override fun accept(hint: Any?, clazz: Class<*>) {
        HintUtils.c(hint, clazz)
    }

    override fun onCompleted(enabled: Boolean) {
        when (kind) {
            // Kind 28 acts only when enabled is true; a false call leaves the handler and all
            // flags untouched.
            28 -> {
                if (enabled) {
                    // Holding LicenseManager.lock makes the null check and the assignment of
                    // LicenseManager.instance a single step, so two concurrent calls cannot both
                    // install a handler.
                    synchronized(LicenseManager.lock) {
                        if (L_2.c()) {
                            G_2.i()
                        }
                        if (LicenseManager.instance != null) {
                            // A second enabled call finds the instance already set and only logs a
                            // warning, keeping the existing handler.
                            Log.w("m1.a", "Already enabled!")
                        } else {
                            // The current default handler is captured and passed to the
                            // LicenseManager constructor before the new instance replaces it as
                            // the default.
                            val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
                            LicenseManager.instance = LicenseManager(previousHandler)
                            Thread.setDefaultUncaughtExceptionHandler(LicenseManager.instance)
                        }
                    }

                    if (w_2.b(com.facebook.internal.t_2.CrashShield)) {
                        CrashShieldState.enabled = true
                        if (L_2.c() && !h0_2.y()) {
                            val file = ReportStore.getReportDir()
                            // A null report directory gives an empty array, so no requests are
                            // built and nothing is sent.
                            val files = file?.listFiles(D_2(7)) ?: emptyArray()

                            val graphRequests: MutableList<y_2> = ArrayList()
                            for (i in files.indices) {
                                val syncCrashReport = ActionType.fromFile(files[i])
                                // Reports failing isValid are skipped without producing a request.
                                if (syncCrashReport.isValid()) {
                                    val graphJSONObject = JsonObject()
                                    try {
                                        graphJSONObject.put("crash_shield", syncCrashReport.toString())
                                        val appId = A_2.j
                                        // Each request posts the report's string form under
                                        // crash_shield to the instruments path built from t_2.b(),
                                        // with com.facebook.e(syncCrashReport, 2) as the last
                                        // argument.
                                        val graphRequest = y_2.k(
                                            null,
                                            String.format("%s/instruments", t_2.b()),
                                            graphJSONObject,
                                            com.facebook.e(syncCrashReport, 2)
                                        )
                                        graphRequests.add(graphRequest)
                                    } catch (e: JsonException) {
                                        // a report that cannot be serialized is skipped
                                    }
                                }
                            }

                            // All requests go out as one batch on the executor from t_2.d(), and
                            // only when at least one report produced a request.
                            if (!graphRequests.isEmpty()) {
                                val requests = C_2(graphRequests)
                                val appId = A_2.j
                                X_2.m(requests)
                                B_2(requests)
                                    .executeOnExecutor(t_2.d(), *emptyArray<Void?>())
                            }
                        }

                        // CrashReporter.enabled is set whenever the CrashShield check passed, even
                        // when no reports were found or sent.
                        CrashReporter.enabled = true
                    }

                    w_2.b(com.facebook.internal.t_2.ThreadCheck)
                }
            }
            else -> {
                // Other kinds return before touching any files when enabled is false or when the
                // L_2.c() and h0_2.y() condition fails.
                if (!enabled) {
                    return
                }
                if (!(L_2.c() && !h0_2.y())) {
                    return
                }
                val file = ReportStore.getReportDir()
                val files: Array<File> =
                    if (file == null) emptyArray() else file.listFiles(D_2(8))

                val crashReports: MutableList<ErrorReport> = ArrayList()
                for (i in files.indices) {
                    val crashReport = ErrorReport()
                    crashReport.filename = files[i].name
                    val reportParameters =
                        ReportStore.readReport(crashReport.filename)
                    if (reportParameters != null) {
                        crashReport.timestamp = reportParameters.optLong("timestamp", 0L)
                        crashReport.errorMessage = reportParameters.optString("error_message", null)
                    }
                    // A report is kept only when both errorMessage and timestamp are non-null
                    // after its stored parameters have been read.
                    if (!(crashReport.errorMessage == null || crashReport.timestamp == null)) {
                        crashReports.add(crashReport)
                    }
                }
                // Sorting runs before the cap, so the order from SortComparator(28) decides which
                // reports fall inside the limit; for example, 1200 valid reports send indices 0 to
                // 999.
                crashReports.sortWith(SortComparator(28))
                val reportsJsonArray = JsonArray()
                val maxReports = 1000
                for (i in crashReports.indices) {
                    if (i >= maxReports) {
                        break
                    }
                    reportsJsonArray.put(crashReports[i])
                }

                // The array is sent under error_reports even when it is empty, with
                // com.facebook.e(crashReports, 3) as the last argument.
                ReportStore.sendReports(
                    "error_reports",
                    reportsJsonArray,
                    com.facebook.e(crashReports, 3)
                )
            }
        }
    }

    /**
     * Each evaluation produces a fresh id from SentryUUID.generateSentryId.
     */
    override fun evaluate(): Any {
        return SentryUUID.generateSentryId()
    }

    override fun run(scope: IScope) {
        when (kind) {
            // Kind 22 hands the scope to SessionCaptureStrategy.c; every other kind uses
            // TracingUtils.f.
            22 -> SessionCaptureStrategy.c(scope)
            else -> TracingUtils.f(scope)
        }
    }

    override fun run(view: View): Boolean {
        return ViewUtils.a(view)
    }

}
