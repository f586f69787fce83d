package org.obreza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import androidx.core.content.FileProvider;

import io.flutter.embedding.engine.FlutterEngine;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;

import localization.AppLocale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** Each method of the bridge channel, called from the Dart side of MainActivity's engine. */
@RunWith(RobolectricTestRunner.class)
public class BridgeMethodsTest {

    static final String BRIDGE = "org.obreza.bridge/ClientFlutterBridge";

    MainActivity main;
    FlutterEngine engine;

    @Before
    public void startProgram() {
        main = Robolectric.setupActivity(MainActivity.class);
        engine = main.getFlutterEngine();
    }

    DartSide.Answer call(String method, String params) {
        return DartSide.call(engine, BRIDGE, "invoke", ProgramStartTest.bridgeCall(method, params));
    }

    /**
     * FileProvider keeps the paths it resolved in a static cache; each Robolectric test has a data
     * folder of its own, so a test that uses the provider starts with that cache empty.
     */
    public static void freshFileProvider() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Lets background work post its reply, for at most five seconds. */
    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void isAppInstalledAnswersForAPackage() {
        assertEquals("true", call("isAppInstalled", "org.obreza").value);
        assertEquals("false", call("isAppInstalled", "org.example.absent").value);
    }

    @Test
    public void closeLauncherMaskFinishesTheMask() {
        MaskActivity mask = Robolectric.setupActivity(MaskActivity.class);
        DartSide.Answer answer = call("closeLauncherMask", "");
        assertTrue(answer.answered);
        assertNull(answer.value);
        assertTrue(mask.isFinishing());
    }

    @Test
    public void enterBackgroundShowsTheHomeScreen() {
        shadowOf(main).clearNextStartedActivities();
        DartSide.Answer answer = call("enterBackground", "");
        assertTrue(answer.answered);
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void setLanguagePicksTheLocaleAndDoesNotAnswer() {
        DartSide.Answer answer = call("setLanguage", "{\"language\":\"zh-TW\"}");
        assertFalse(answer.answered);
        assertEquals(Locale.TAIWAN, AppLocale.current);
        call("setLanguage", "{\"language\":\"zh-CN\"}");
        assertEquals(Locale.CHINA, AppLocale.current);
        call("setLanguage", "{\"language\":\"en\"}");
        assertEquals(Locale.US, AppLocale.current);
    }

    @Test
    public void setThemeDoesNotAnswer() {
        assertFalse(call("setTheme", "{\"dark\":1}").answered);
        // A flag that is no number fails in the handler, and the channel answers with the error.
        assertEquals("error", call("setTheme", "{\"dark\":true}").errorCode);
    }

    @Test
    public void installApkOpensTheInstallerOnTheProvidersUri() throws Exception {
        freshFileProvider();
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getCacheDir(), "update.apk");
        Files.write(apk.toPath(), new byte[] {1, 2, 3});
        assertFalse(call("installApk", apk.getPath()).answered);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://org.obreza.fileprovider/cache/update.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // GFileProvider serves the file under that Uri.
        // (Left open: closing it needs java.io opened to Robolectric on this JDK.)
        InputStream in = app.getContentResolver().openInputStream(install.getData());
        assertArrayEquals(new byte[] {1, 2, 3}, in.readAllBytes());
        // A file outside the provider's paths has no Uri; the channel answers with the error.
        assertEquals("error", call("installApk", "/proc/version").errorCode);
    }

    @Test
    public void immersionBarSetupColoursTheBars() {
        Window window = main.getWindow();
        // black goes before dark.
        assertFalse(call("immersionBarSetup", "{\"dark\":true,\"black\":true}").answered);
        assertEquals(0xFF000000, window.getStatusBarColor());
        call("immersionBarSetup", "{\"dark\":true}");
        assertEquals(0xFF121212, window.getStatusBarColor());
        // Light (also for params that are no JSON): white bar, dark status icons.
        call("immersionBarSetup", "not json");
        assertEquals(0xFFFFFFFF, window.getStatusBarColor());
        assertTrue((window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
    }

    @Test
    public void immersionBarHiddenHidesTheBars() {
        assertFalse(call("immersionBarHidden", "").answered);
        assertEquals(BarHide.FLAG_HIDE_BAR, ImmersionBar.with(main).getBarParams().barHide);
    }

    @Test
    public void immersionResetGoesFullScreen() {
        call("immersionBarSetup", "{\"dark\":true}");
        assertFalse(call("immersionReset", "").answered);
        assertEquals(0, main.getWindow().getStatusBarColor());
        assertTrue(ImmersionBar.with(main).getBarParams().fullScreen);
    }

    @Test
    public void getVideoThumbnailAnswersWithTheFirstFrame() throws Exception {
        ShadowMediaMetadataRetriever.addFrame("/sdcard/clip.mp4", 0, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        DartSide.Answer answer = call("getVideoThumbnail", "/sdcard/clip.mp4");
        await(() -> answer.answered);
        assertTrue(new File((String) answer.value).length() > 0);
        // A video it can't read gives no frame, and the answer is null.
        DartSide.Answer none = call("getVideoThumbnail", "/sdcard/absent.mp4");
        await(() -> none.answered);
        assertTrue(none.answered);
        assertNull(none.value);
    }
}
