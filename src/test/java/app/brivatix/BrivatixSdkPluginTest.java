/*
 * Starts MainActivity under Robolectric and calls its Flutter engine's imglysdk channel through
 * DartSide, as Dart would.
 */
package app.brivatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.flutter.embedding.engine.FlutterEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obreza.DartSide;
import org.obreza.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** imglysdk, from MainActivity's engine. */
@RunWith(RobolectricTestRunner.class)
public class BrivatixSdkPluginTest {
    @Test
    public void answersPlatformVersionAndNothingElse() {
        FlutterEngine engine = Robolectric.setupActivity(MainActivity.class).getFlutterEngine();
        // The version comes back as a fixed string, and any other method, such as openEditor, is
        // reported as not implemented.
        assertEquals("Android 15", DartSide.call(engine, "imglysdk", "getPlatformVersion", null).value);
        assertTrue(DartSide.call(engine, "imglysdk", "openEditor", null).notImplemented);
    }
}
