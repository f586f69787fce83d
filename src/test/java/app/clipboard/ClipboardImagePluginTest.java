/*
 * Drives the clipboard_image channel through MainActivity's engine while the test sets the system
 * clipboard directly. It checks the three methods first on an empty clipboard, then on a two-PNG
 * clip, then on a GIF clip. Clip items point at files the test writes to the cache directory, and
 * limits builds the arguments that getClipboardImages takes.
 */
package app.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import io.flutter.embedding.engine.FlutterEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obreza.DartSide;
import org.obreza.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** clipboard_image, from MainActivity's engine, with an empty clipboard, then PNG and GIF clips. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardImagePluginTest {
    static final String CHANNEL = "clipboard_image";

    /**
     * Arguments for getClipboardImages: the most images to return, and whether GIF clips count.
     */
    static Map<String, Object> limits(int maxImageCount, boolean isGifAllowed) {
        Map<String, Object> map = new HashMap<>();
        map.put("maxImageCount", maxImageCount);
        map.put("isGifAllowed", isGifAllowed);
        return map;
    }

    /**
     * Clip items carry file URIs, so the bytes must exist on disk before the plugin reads the
     * clip.
     */
    static Uri file(MainActivity activity, String name, byte[] bytes) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void readsImagesTheClipboardHolds() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        FlutterEngine engine = activity.getFlutterEngine();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        // Empty clipboard: an empty map, an error for the single image, and "false".
        assertTrue(((Map<?, ?>) DartSide.call(engine, CHANNEL, "getClipboardImages", limits(5, true)).value).isEmpty());
        assertEquals("ERROR", DartSide.call(engine, CHANNEL, "getClipboardImage", null).errorCode);
        assertEquals("false", DartSide.call(engine, CHANNEL, "hasClipboardImage", null).value);

        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // A blank 4x3 bitmap compressed as PNG; PNG ignores the quality argument.
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ClipData pngs = new ClipData(new ClipDescription("images", new String[] {"image/png"}),
                new ClipData.Item(file(activity, "a.png", png.toByteArray())));
        // Both items hold the same bytes, so the clip offers two PNG images.
        pngs.addItem(new ClipData.Item(file(activity, "b.png", png.toByteArray())));
        clipboard.setPrimaryClip(pngs);

        assertEquals("true", DartSide.call(engine, CHANNEL, "hasClipboardImage", null).value);
        // Disallowing GIFs leaves PNGs untouched: both images come back, with imageType png.
        Map<?, ?> two = (Map<?, ?>) DartSide.call(engine, CHANNEL, "getClipboardImages", limits(5, false)).value;
        assertEquals("png", two.get("imageType"));
        assertEquals(2, ((List<?>) two.get("images")).size());
        // A maxImageCount of 1 caps the list at one image even though the clip holds two.
        assertEquals(1, ((List<?>) ((Map<?, ?>) DartSide.call(engine, CHANNEL, "getClipboardImages", limits(1, false)).value).get("images")).size());
        // The single-image call answers a Base64 string, which must decode to a non-empty byte
        // array.
        String first = (String) DartSide.call(engine, CHANNEL, "getClipboardImage", null).value;
        assertTrue(Base64.decode(first, Base64.DEFAULT).length > 0);

        // A GIF clip: its bytes as they are when GIFs are allowed, no image otherwise.
        byte[] gif = "GIF89a-test".getBytes(StandardCharsets.US_ASCII);
        clipboard.setPrimaryClip(new ClipData(new ClipDescription("gif", new String[] {"image/gif"}),
                new ClipData.Item(file(activity, "c.gif", gif))));
        Map<?, ?> gifs = (Map<?, ?>) DartSide.call(engine, CHANNEL, "getClipboardImages", limits(5, true)).value;
        assertEquals("gif", gifs.get("imageType"));
        // The GIF comes back byte for byte, Base64-encoded without line breaks.
        assertEquals(Base64.encodeToString(gif, Base64.NO_WRAP), ((List<?>) gifs.get("images")).get(0));
        // Disallowed GIFs give an empty image list rather than an error.
        assertTrue(((List<?>) ((Map<?, ?>) DartSide.call(engine, CHANNEL, "getClipboardImages", limits(5, false)).value).get("images")).isEmpty());
        // Calling getClipboardImages with no arguments at all is an error.
        assertEquals("ERROR", DartSide.call(engine, CHANNEL, "getClipboardImages", null).errorCode);
    }
}
