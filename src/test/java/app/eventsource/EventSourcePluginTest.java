/*
 * Runs the event_source plugin against a MockWebServer stream and records what it sends toward
 * Dart. The test registers its own handler under the same channel name on the engine's Dart
 * messenger, so each call the plugin makes there lands in events. Connect and disconnect go the
 * other way, through DartSide. awaitEvents pumps the main looper so that messages posted to it get
 * delivered.
 */
package app.eventsource;

import static org.junit.Assert.assertEquals;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obreza.DartSide;
import org.obreza.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** event_source, from MainActivity's engine, against a server-sent-events server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class EventSourcePluginTest {
    final MockWebServer server = new MockWebServer();
    /**
     * Filled by the channel handler and read by the waiting loops.
     */
    final List<Object> events = new CopyOnWriteArrayList<>();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * Polls up to 500 times at 10 ms, about five seconds. If fewer events arrive, it returns
     * without failing and leaves the asserts to report it. The last idle delivers anything posted
     * after the final check.
     */
    void awaitEvents(int count) throws InterruptedException {
        for (int i = 0; i < 500 && events.size() < count; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * The expected shape of each event. data is left out entirely when null, so event("open",
     * null) matches a map with only the event key.
     */
    static Map<String, Object> event(String name, Object data) {
        Map<String, Object> map = new HashMap<>();
        map.put("event", name);
        if (data != null) {
            map.put("data", data);
        }
        return map;
    }

    @Test
    public void forwardsTheStreamToDartAndDisconnects() throws Exception {
        server.enqueue(new MockResponse().setHeader("Content-Type", "text/event-stream")
                .setBody("id: 7\nevent: greeting\ndata: hello\n\n"));
        // Served to the plugin's reconnect after the first stream ends, so that attempt fails.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.start();
        FlutterEngine engine = Robolectric.setupActivity(MainActivity.class).getFlutterEngine();
        new MethodChannel(engine.getDartExecutor().getDartMessenger(), "event_source")
                .setMethodCallHandler((call, result) -> events.add(call.arguments));

        // A connect without a url is refused with this code.
        assertEquals("E_ERRORCODE_910", DartSide.call(engine, "event_source", "event_source/connect", new HashMap<>()).errorCode);

        Map<String, Object> connect = new HashMap<>();
        connect.put("url", server.url("/stream").toString());
        connect.put("headers", Map.of("Authorization", "Bearer t"));
        connect.put("lastEventId", "6");
        DartSide.Answer answer = DartSide.call(engine, "event_source", "event_source/connect", connect);
        assertEquals(true, answer.answered);
        RecordedRequest request = server.takeRequest();
        assertEquals("Bearer t", request.getHeader("Authorization"));
        assertEquals("6", request.getHeader("Last-Event-ID"));

        // Open, the message, the server's end of the stream, then the failed reconnect.
        awaitEvents(4);
        Map<String, Object> message = new HashMap<>();
        message.put("id", "7");
        message.put("event", "greeting");
        message.put("data", "hello");
        assertEquals(event("open", null), events.get(0));
        assertEquals(event("message", message), events.get(1));
        // The server closing the body is reported as a remote close, before the failing reconnect.
        assertEquals(event("close", "remote"), events.get(2));
        assertEquals("error", ((Map<?, ?>) events.get(3)).get("event"));

        DartSide.call(engine, "event_source", "event_source/disconnect", null);
        awaitEvents(5);
        assertEquals(event("close", "manual"), events.get(events.size() - 1));
    }

    /** A second connect without a disconnect: the first stream ends, and Dart hears the second only. */
    @Test
    public void aSecondConnectReplacesTheFirstStream() throws Exception {
        // The body is sent nine bytes every 200 ms. "data: a\n\n" is exactly nine bytes, so the
        // first event arrives at once, while "late" comes only in later chunks, after the second
        // connect has replaced this stream.
        server.enqueue(new MockResponse().setHeader("Content-Type", "text/event-stream")
                .setBody("data: a\n\ndata: late\n\n").throttleBody(9, 200, TimeUnit.MILLISECONDS));
        // The second stream sends its event and then holds back a comment line for three seconds,
        // so the stream is still open when the test checks.
        server.enqueue(new MockResponse().setHeader("Content-Type", "text/event-stream")
                .setBody("data: b\n\n: open\n").throttleBody(9, 3, TimeUnit.SECONDS));
        server.start();
        FlutterEngine engine = Robolectric.setupActivity(MainActivity.class).getFlutterEngine();
        new MethodChannel(engine.getDartExecutor().getDartMessenger(), "event_source")
                .setMethodCallHandler((call, result) -> events.add(call.arguments));

        DartSide.call(engine, "event_source", "event_source/connect", Map.of("url", server.url("/one").toString()));
        awaitEvents(2);
        DartSide.call(engine, "event_source", "event_source/connect", Map.of("url", server.url("/two").toString()));
        awaitEvents(4);
        // Leaves time for the first stream's late chunks, so a leaked "late" message would show in
        // the list.
        Thread.sleep(800);
        ShadowLooper.idleMainLooper();
        List<String> seen = new ArrayList<>();
        for (Object e : events) {
            Object data = ((Map<?, ?>) e).get("data");
            // Reduces each event to its name, plus the inner data for message events.
            seen.add(((Map<?, ?>) e).get("event") + (data instanceof Map ? " " + ((Map<?, ?>) data).get("data") : ""));
        }
        // No close event is expected from the replaced stream.
        assertEquals(List.of("open", "message a", "open", "message b"), seen);
        DartSide.call(engine, "event_source", "event_source/disconnect", null);
    }
}
