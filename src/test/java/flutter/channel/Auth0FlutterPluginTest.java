package flutter.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Base64;

import io.flutter.embedding.engine.FlutterEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obreza.DartSide;
import org.obreza.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The sign-in channels, from MainActivity's engine, with the tenant played by an HTTPS server on
 * loopback (its certificate trusted through the JVM's trust store setting).
 */
@RunWith(RobolectricTestRunner.class)
public class Auth0FlutterPluginTest {
    final MockWebServer tenant = new MockWebServer();

    @After
    public void stopTenant() throws Exception {
        tenant.shutdown();
        System.clearProperty("javax.net.ssl.trustStore");
    }

    Map<String, Object> call(Object... pairs) {
        Map<String, Object> account = new HashMap<>();
        account.put("domain", tenant.getHostName() + ":" + tenant.getPort());
        account.put("clientId", "client-1");
        Map<String, Object> map = new HashMap<>();
        map.put("_account", account);
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    static DartSide.Answer await(DartSide.Answer answer) throws InterruptedException {
        for (int i = 0; i < 500 && !answer.answered; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return answer;
    }

    static String jwt(long expiresAtSeconds) {
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                + Base64.encodeToString(("{\"sub\":\"u1\",\"exp\":" + expiresAtSeconds + "}").getBytes(StandardCharsets.UTF_8), flags) + ".c2ln";
    }

    void serveHttps() throws Exception {
        HeldCertificate root = new HeldCertificate.Builder().certificateAuthority(0).build();
        HeldCertificate server = new HeldCertificate.Builder().signedBy(root).addSubjectAlternativeName(tenant.getHostName()).build();
        tenant.useHttps(new HandshakeCertificates.Builder().heldCertificate(server, root.certificate()).build().sslSocketFactory(), false);
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("tenant", root.certificate());
        File file = File.createTempFile("tenant", ".p12");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            trust.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    @Test
    public void logsInKeepsCredentialsAndOpensWebAuth() throws Exception {
        serveHttps();
        long exp = System.currentTimeMillis() / 1000 + 3600;
        tenant.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody(
                "{\"access_token\":\"at-1\",\"id_token\":\"" + jwt(exp) + "\",\"refresh_token\":\"rt-1\",\"token_type\":\"Bearer\",\"expires_in\":3600,\"scope\":\"openid\"}"));
        tenant.enqueue(new MockResponse().setResponseCode(403).setHeader("Content-Type", "application/json")
                .setBody("{\"error\":\"invalid_grant\",\"error_description\":\"Wrong email or password.\"}"));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        FlutterEngine engine = activity.getFlutterEngine();
        String api = "auth0.com/auth0_flutter/auth";

        Map<?, ?> credentials = (Map<?, ?>) await(DartSide.call(engine, api, "auth#login",
                call("usernameOrEmail", "ann@example.test", "password", "pw", "connectionOrRealm", "Username-Password"))).value;
        assertEquals("at-1", credentials.get("accessToken"));
        RecordedRequest token = tenant.takeRequest();
        assertEquals("/oauth/token", token.getPath());
        assertTrue(token.getBody().readUtf8().contains("\"realm\":\"Username-Password\""));
        DartSide.Answer wrong = await(DartSide.call(engine, api, "auth#login",
                call("usernameOrEmail", "ann@example.test", "password", "bad", "connectionOrRealm", "Username-Password")));
        assertEquals("invalid_grant", wrong.errorCode);
        assertTrue(DartSide.call(engine, api, "auth#signup", call()).notImplemented);

        String manager = "auth0.com/auth0_flutter/credentials_manager";
        @SuppressWarnings("unchecked")
        Map<String, Object> keep = new HashMap<>((Map<String, Object>) credentials);
        keep.put("idToken", jwt(exp));
        assertEquals(true, DartSide.call(engine, manager, "credentialsManager#saveCredentials", call("credentials", keep)).value);
        assertEquals(true, DartSide.call(engine, manager, "credentialsManager#hasValidCredentials", call()).value);
        assertEquals("at-1", ((Map<?, ?>) await(DartSide.call(engine, manager, "credentialsManager#getCredentials", call())).value).get("accessToken"));
        assertEquals(true, DartSide.call(engine, manager, "credentialsManager#clearCredentials", call()).value);
        assertEquals(false, DartSide.call(engine, manager, "credentialsManager#hasValidCredentials", call()).value);

        // No browser on this device: web auth answers the library's error.
        DartSide.Answer login = await(DartSide.call(engine, "auth0.com/auth0_flutter/web_auth", "webAuth#login", call("scheme", "demo")));
        assertEquals("a0.browser_not_available", login.errorCode);

        // With a browser, the tenant's authorize page opens through the library's auth screen.
        ComponentName browser = new ComponentName("com.browser", "com.browser.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(activity).getNextStartedActivity(); // the launch mask
        DartSide.call(engine, "auth0.com/auth0_flutter/web_auth", "webAuth#login", call("scheme", "demo"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.auth0.android.provider.AuthenticationActivity", opened.getComponent().getClassName());
    }
}
