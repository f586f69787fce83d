/*
 * Handles calls on the Flutter channel "org.obreza.bridge/ClientFlutterBridge". Each call carries
 * a method name and a params string. The name is looked up in BridgeActions and its code picks a
 * branch; unknown names are answered with notImplemented. Branches use the static mainActivity,
 * MaskActivity.instance and GApplication.instance, and reply through ResultReplier, which posts to
 * mainHandler. trimVideo replies from a permission callback and getVideoThumbnail from a
 * background task. initChannel must run after messenger is set and before any reply is sent.
 */
package org.obreza.bridge;

import static org.obreza.GApplication.gson;
import static org.obreza.GApplication.mainActivity;
import static org.obreza.bridge.BridgeActions.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import callbacks.CallbackAdapter;

import com.google.gson.Gson;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.BarParams;
import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.OSUtils;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;
import language.LanguageParams;
import localization.AppLocale;

import org.obreza.GApplication;
import org.obreza.MainActivity;
import org.obreza.MaskActivity;

import permissions.PermissionRequester;
import reactive.PermissionFlow;
import resources.Colors;
import threading.AppExecutors;
import trimming.TrimArguments;
import trimming.TrimResult;

public final class BridgeCallHandler implements MethodChannel.MethodCallHandler {

    /**
     * Created once by initChannel; being volatile, the published channel is visible to other
     * threads.
     */
    public static volatile MethodChannel channel;
    /**
     * Main-thread handler that every ResultReplier posts to; it stays null until initChannel runs.
     */
    public static Handler mainHandler;

    /**
     * Must be set before initChannel, because the channel is built from it.
     */
    public static BinaryMessenger messenger;

    /**
     * Repeat calls build nothing new, because the handler and the channel are each created only
     * while still null.
     */
    public static void initChannel() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        if (channel == null) {
            channel = new MethodChannel(messenger, "org.obreza.bridge/ClientFlutterBridge");
            channel.setMethodCallHandler(new BridgeCallHandler());
        }
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Missing arguments become empty strings. An empty method name is not a key in actions, so
        // it gets notImplemented.
        String method = call.argument("method");
        String params = call.argument("params");
        if (method == null) method = "";
        if (params == null) params = "";
        ResultReplier replier = new ResultReplier(result);

        BridgeAction action = actions.get(method);
        if (action == null) {
            result.notImplemented();
            return;
        }

        String finalParams = params;
        switch (action.code) {
            case 0: // setLanguage

                LanguageParams config = gson.fromJson(finalParams, new LocaleConfigTypeToken().getType());
                String langCode = config.language;
                // Example: "zh_TW" lowercases to "zh_tw", which has no "cn" but has "tw", so
                // Taiwan is chosen; "en" falls through to US. The "cn" test comes first, so a code
                // containing both picks China. This branch sends no reply.
                AppLocale.current = langCode.toLowerCase().contains("cn") ? Locale.CHINA : langCode.toLowerCase().contains("tw") ? Locale.TAIWAN : Locale.US;

                break;
            case 1: // setTheme

                // Params are parsed only when a MainActivity exists. Only the "dark" entry is
                // read, and this branch sends no reply.
                if (mainActivity != null) {
                    HashMap<String, Long> map = gson.fromJson(finalParams, new DarkModeTypeToken().getType());
                    ((Long) map.get("dark")).getClass();
                }

                break;
            case 2: // trimVideo

                MainActivity activity1 = mainActivity;
                Gson gson1 = gson;
                // Params are parsed before the activity check, so invalid JSON throws even when
                // there is no activity.
                TrimArguments trimVideoInput = gson1.fromJson(finalParams, new TrimVideoTypeToken().getType());
                // Replies TrimResult(1, null) when there is no activity or neither source is
                // set; otherwise the reply comes from the permission callback.
                if (activity1 == null || (TextUtils.isEmpty(trimVideoInput.videoUri) && TextUtils.isEmpty(trimVideoInput.videoPath))) {
                    replier.reply(gson1.toJson(new TrimResult(1, null)));
                } else {
                    // Asks for both storage permissions. The CallbackWrapper holds the replier,
                    // the activity and the parsed input, and is wrapped in a CallbackAdapter that
                    // observes the request.
                    PermissionRequester requester = new PermissionRequester(activity1);
                    PermissionFlow permissionRequest = requester.request("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
                    androidx.camera.core.processing.CallbackWrapper callback = new androidx.camera.core.processing.CallbackWrapper(replier, activity1, 15, trimVideoInput);
                    permissionRequest.observe(new CallbackAdapter(callback));
                }

                break;
            case 3: // isAppInstalled

                // Params are taken as a package name. A NameNotFoundException leaves packageInfo
                // null, so the reply is the string "false"; otherwise it is "true".
                PackageInfo packageInfo = null;
                try {
                    PackageManager packageManager = GApplication.instance.getPackageManager();
                    packageInfo = packageManager.getPackageInfo(finalParams, 0);
                } catch (PackageManager.NameNotFoundException ignored) {
                }
                replier.reply(packageInfo == null ? "false" : "true");

                break;
            case 4: // closeLauncherMask

                // Finishes the mask if one is showing; overridePendingTransition(0, 0) after
                // finish turns off the exit animation. The reply is sent even when no mask exists.
                MaskActivity maskActivity = MaskActivity.instance;
                if (maskActivity != null) {
                    maskActivity.finish();
                    maskActivity.overridePendingTransition(0, 0);
                }
                replier.reply(null);

                break;
            case 5: // enterBackground

                // Without a MainActivity nothing is started and no reply is sent.
                Activity activity = mainActivity;
                if (activity != null) {
                    // The HOME intent brings the launcher forward and sends the app to the
                    // background.
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addCategory("android.intent.category.HOME");
                    activity.startActivity(intent);

                    replier.reply(null);
                }

                break;
            case 9: // installApk

                // Params are the APK file path. The URI authority is the package name plus
                // ".fileprovider", and a FileProvider must be declared for that authority.
                // FileProvider throws IllegalArgumentException for a file outside its configured
                // paths. This branch sends no reply.
                if (mainActivity != null) {
                    Context context = GApplication.instance;
                    Intent installIntent = new Intent("android.intent.action.VIEW");
                    // FLAG_ACTIVITY_NEW_TASK is needed because the application context starts the
                    // activity.
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    File apkFile = new File(finalParams);
                    Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
                    // FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content URI.
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    context.startActivity(installIntent);
                }

                break;
            case 10: // isTablet

                // LARGE and XLARGE screen sizes both count as tablets.
                boolean isTablet = (mainActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
                // Example: NORMAL (2) is below LARGE (3), so the reply is "false", while XLARGE
                // (4) gives "true". mainActivity must be set for this branch.
                replier.reply(isTablet ? "true" : "false");

                break;
            case 6: { // immersionBarHidden

                // Reset and init clear earlier bar settings before the hidden-bar settings are
                // applied; branches 7 and 8 begin the same way. None of the three sends a reply.
                ImmersionBar resetBar = ImmersionBar.with(mainActivity);
                resetBar.reset();
                resetBar.init();

                ImmersionBar hiddenBar = ImmersionBar.with(mainActivity);
                BarHide ui = BarHide.FLAG_HIDE_BAR;
                hiddenBar.getBarParams().barHide = ui;

                if (OSUtils.isEMUI3_x()) {
                    BarParams barParams = hiddenBar.getBarParams();
                    BarHide current = barParams.barHide;
                    // ui was just stored in barHide, so hideNavigationBar is always true on EMUI 3.x.
                    barParams.hideNavigationBar = current == BarHide.FLAG_HIDE_NAVIGATION_BAR || current == ui;
                }
                // init applies the stored parameters; storing barHide alone changes nothing on
                // screen.
                hiddenBar.init();

                break;
            }
            case 7: { // immersionBarSetup

                // Each flag is parsed in its own try, so bad JSON or a missing key leaves that
                // flag false. Example: {"dark":true,"black":true} takes the black branch, because
                // black is tested first.
                boolean isDark = false;
                boolean isBlack = false;
                try {
                    JSONObject jsonObject = new JSONObject(finalParams);
                    boolean dark = jsonObject.optBoolean("dark", false);
                    isDark = dark;
                } catch (Exception ignored) {
                }
                try {
                    JSONObject jsonObject = new JSONObject(finalParams);
                    boolean black = jsonObject.optBoolean("black", false);
                    isBlack = black;
                } catch (Exception ignored) {
                }

                ImmersionBar resetBar = ImmersionBar.with(mainActivity);
                resetBar.reset();
                resetBar.init();

                // The black and dark branches share the 0.4 alpha auto-dark settings and differ
                // only in status bar color.
                if (isBlack) {
                    ImmersionBar bar = ImmersionBar.with(mainActivity);
                    int color = ContextCompat.getColor(mainActivity, Colors.black);
                    BarParams barParams = bar.getBarParams();
                    barParams.statusBarColor = color;
                    barParams.autoStatusBarDarkModeEnable = true;
                    barParams.autoNavigationBarDarkModeEnable = true;
                    barParams.autoStatusBarDarkModeAlpha = 0.4f;
                    barParams.statusBarAlpha = 0.4f;
                    barParams.autoNavigationBarDarkModeAlpha = 0.4f;
                    bar.init();
                } else if (isDark) {
                    ImmersionBar bar = ImmersionBar.with(mainActivity);
                    int color = ContextCompat.getColor(mainActivity, Colors.navigation_bar_color_dark);
                    BarParams barParams = bar.getBarParams();
                    barParams.statusBarColor = color;
                    barParams.autoStatusBarDarkModeEnable = true;
                    barParams.autoNavigationBarDarkModeEnable = true;
                    barParams.autoStatusBarDarkModeAlpha = 0.4f;
                    barParams.statusBarAlpha = 0.4f;
                    barParams.autoNavigationBarDarkModeAlpha = 0.4f;
                    bar.init();
                } else {
                    // The light default uses a dark status bar font at 0.2 alpha and dark
                    // navigation icons over the light color.
                    ImmersionBar bar = ImmersionBar.with(mainActivity);
                    int color = ContextCompat.getColor(mainActivity, Colors.navigation_bar_color_light);
                    bar.getBarParams().statusBarColor = color;
                    bar.statusBarDarkFont(true, 0.2f);
                    bar.navigationBarDarkIcon(true);

                    bar.init();
                }

                break;
            }
            case 8: { // immersionReset

                ImmersionBar resetBar = ImmersionBar.with(mainActivity);
                resetBar.reset();
                resetBar.init();

                ImmersionBar bar = ImmersionBar.with(mainActivity);
                BarParams barParams = bar.getBarParams();
                // A color of 0 is fully transparent in ARGB, and full screen is turned on as well.
                barParams.statusBarColor = 0;
                barParams.fullScreen = true;
                bar.init();

                break;
            }
            default:
                // 默认操作：提交到线程池
                io.flutter.plugins.firebase.firebaseremoteconfig.VideoThumbnailTask task = new io.flutter.plugins.firebase.firebaseremoteconfig.VideoThumbnailTask(action, finalParams, 14, replier);
                AppExecutors.background.execute(task);

                break;
        }
    }
}
