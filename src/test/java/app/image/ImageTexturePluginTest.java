/*
 * Serves a PNG from MockWebServer and drives the texture_image channel of MainActivity's engine.
 * create fetches the image, draws it into a texture and answers with a key. dispose removes the
 * renderer that ImagePlugin keeps by texture id. The create helper talks to the channel directly
 * and polls, because the answer arrives only after the fetch.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obreza.DartSide;
import org.obreza.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** ImagePlugin, from MainActivity's engine: a texture drawn from an image served on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ImageTexturePluginTest {
    final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Calls create and waits for its later answer. */
    static Object create(FlutterEngine engine, Map<String, Object> args) throws InterruptedException {
        // "none" marks that no answer has come yet, so a real null answer also ends the wait.
        AtomicReference<Object> answer = new AtomicReference<>("none");
        new MethodChannel(engine.getDartExecutor().getDartMessenger(), "texture_image").invokeMethod("create", args, new MethodChannel.Result() {
            @Override public void success(Object result) { answer.set(result); }
            // Errors are folded into a string such as "error -1", so one reference holds every
            // outcome.
            @Override public void error(String code, String message, Object details) { answer.set("error " + code); }
            @Override public void notImplemented() { answer.set("notImplemented"); }
        });
        // At most 500 rounds of 10 ms; each round idles the main looper so that a posted answer is
        // delivered.
        for (int i = 0; i < 500 && "none".equals(answer.get()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return answer.get();
    }

    /**
     * Arguments for create; centerCrop is always on here.
     */
    static Map<String, Object> image(String url, Object width, Object height) {
        Map<String, Object> map = new HashMap<>();
        map.put("url", url);
        map.put("width", width);
        map.put("height", height);
        map.put("centerCrop", true);
        return map;
    }

    @Test
    public void drawsAServedImageIntoATextureAndDisposesIt() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] body = png.toByteArray();
        // Only /a.png exists, sent after a 200 ms header delay; every other path gets a 404.
        server.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest request) {
                return "/a.png".equals(request.getPath())
                    ? new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(body))
                            .setHeadersDelay(200, TimeUnit.MILLISECONDS)
                    : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        FlutterEngine engine = Robolectric.setupActivity(MainActivity.class).getFlutterEngine();

        // With no url, create answers null rather than an error.
        assertNull(create(engine, image(null, 20.0, 10.0)));
        // Integer width and height, instead of the Doubles the other calls send, are answered with
        // error code -1.
        assertEquals("error -1", create(engine, image(server.url("/a.png").toString(), 20, 10)));

        // The server answers after 200 ms, well within the fetch's timeout.
        String key = (String) create(engine, image(server.url("/a.png").toString(), 20.0, 10.0));
        // The key is the texture id, then the width and height, then two -1 parts; the id is
        // everything before the first underscore.
        assertTrue(key, key.endsWith("_20_10_-1_-1"));
        long id = Long.parseLong(key.substring(0, key.indexOf('_')));
        // ImagePlugin keeps a renderer for each texture id while the texture lives.
        assertTrue(ImagePlugin.renderers.containsKey(id));
        Map<String, Object> dispose = new HashMap<>();
        dispose.put("textureId", id);
        assertTrue(DartSide.call(engine, "texture_image", "dispose", dispose).answered);
        // Dispose answers the call and drops the renderer from that map.
        assertFalse(ImagePlugin.renderers.containsKey(id));

        // An image the server doesn't have: the texture answers null.
        assertNull(create(engine, image(server.url("/missing.png").toString(), 20.0, 10.0)));
    }
}
