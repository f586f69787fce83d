/*
 * Drives the sign-in plugin's method channels on a real MainActivity engine against an HTTPS mock
 * server acting as the tenant. serveHttps makes a certificate authority that both the JVM trust
 * store setting and the test's own browser client trust. call builds every argument map with an
 * account pointing at that server, and await polls an answer while idling the main looper. browse
 * stands in for the browser by running the library's auth screen, fetching the page it opens and
 * routing the redirect back through the manifest. Each test must call serveHttps before the plugin
 * makes network calls, and stopTenant undoes the server and trust store after each test.
 */
package flutter.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.Base64;

import androidx.browser.customtabs.CustomTabsService;

import com.auth0.android.provider.AuthenticationActivity;

import io.flutter.embedding.engine.FlutterEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * The sign-in channels, from MainActivity's engine, with the tenant played by an HTTPS server on
 * loopback (its certificate trusted through the JVM's trust store setting).
 */
@RunWith(RobolectricTestRunner.class)
public class Auth0FlutterPluginTest {
    /**
     * Answers the plugin's token, authorize, key set and logout requests. Enqueued responses are
     * served in order, unless a test installs a dispatcher that answers by path.
     */
    final MockWebServer tenant = new MockWebServer();

    /**
     * Runs after every test. It stops the server and clears the trust store path that serveHttps
     * set, so a later test does not inherit this test's certificate authority file.
     */
    @After
    public void stopTenant() throws Exception {
        tenant.shutdown();
        System.clearProperty("javax.net.ssl.trustStore");
    }

    /**
     * Builds a channel argument map: "_account" holds the server's host:port as domain and
     * "client-1" as client id, and the varargs are read as key, value, key, value. For example
     * call("scheme", "demo") gives {_account: {domain: host:port, clientId: client-1}, scheme:
     * demo}. An odd number of varargs throws ArrayIndexOutOfBoundsException on the last key.
     */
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

    /**
     * Waits up to about five seconds (500 rounds of 10 ms), idling the main looper each round so
     * posted results can be delivered. It returns the answer either way, so a caller that needs a
     * reply must check answered or the value it reads.
     */
    static DartSide.Answer await(DartSide.Answer answer) throws InterruptedException {
        for (int i = 0; i < 500 && !answer.answered; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return answer;
    }

    /**
     * Builds a three-part token: a header naming no algorithm, a payload with sub "u1" and the
     * given exp in epoch seconds, and a fixed third segment. The segments use URL-safe Base64
     * without padding or line breaks, the form token parts take. Tests pass now + 3600, so the
     * token is unexpired for an hour.
     */
    static String jwt(long expiresAtSeconds) {
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                + Base64.encodeToString(("{\"sub\":\"u1\",\"exp\":" + expiresAtSeconds + "}").getBytes(StandardCharsets.UTF_8), flags) + ".c2ln";
    }

    /** The browser's trust: the tenant's certificate authority. */
    HandshakeCertificates browserTrust;

    /**
     * Makes a root authority that may sign only end certificates (0 intermediates). The server
     * certificate is signed by it for the server's host name. browserTrust trusts the root for the
     * test's own client. The root is also written to a temporary PKCS12 store that the
     * javax.net.ssl properties point to, for connections that use the JVM's default trust. The
     * false argument to useHttps serves TLS directly instead of through a proxy tunnel.
     */
    void serveHttps() throws Exception {
        HeldCertificate root = new HeldCertificate.Builder().certificateAuthority(0).build();
        browserTrust = new HandshakeCertificates.Builder().addTrustedCertificate(root.certificate()).build();
        HeldCertificate server = new HeldCertificate.Builder().signedBy(root).addSubjectAlternativeName(tenant.getHostName()).build();
        tenant.useHttps(new HandshakeCertificates.Builder().heldCertificate(server, root.certificate()).build().sslSocketFactory(), false);
        KeyStore trust = KeyStore.getInstance("PKCS12");
        // Loading with a null stream creates an empty key store, ready for the single trusted
        // entry.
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

    /**
     * Two responses are queued in order: the first login gets a token response, and the second
     * gets a 403 invalid_grant. The 403 surfaces as the answer's errorCode.
     */
    @Test
    public void logsInAndKeepsCredentials() throws Exception {
        serveHttps();
        long exp = System.currentTimeMillis() / 1000 + 3600;
        tenant.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody(
                "{\"access_token\":\"at-1\",\"id_token\":\"" + jwt(exp) + "\",\"refresh_token\":\"rt-1\",\"token_type\":\"Bearer\",\"expires_in\":3600,\"scope\":\"openid\"}"));
        tenant.enqueue(new MockResponse().setResponseCode(403).setHeader("Content-Type", "application/json")
                .setBody("{\"error\":\"invalid_grant\",\"error_description\":\"Wrong email or password.\"}"));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        FlutterEngine engine = activity.getFlutterEngine();
        String api = "auth0.com/auth0_flutter/auth";

        // The password login posts to /oauth/token. The realm argument must reach the request body
        // as "realm", which the next lines check on the first recorded request.
        Map<?, ?> credentials = (Map<?, ?>) await(DartSide.call(engine, api, "auth#login",
                call("usernameOrEmail", "ann@example.test", "password", "pw", "connectionOrRealm", "Username-Password"))).value;
        assertEquals("at-1", credentials.get("accessToken"));
        RecordedRequest token = tenant.takeRequest();
        assertEquals("/oauth/token", token.getPath());
        assertTrue(token.getBody().readUtf8().contains("\"realm\":\"Username-Password\""));
        DartSide.Answer wrong = await(DartSide.call(engine, api, "auth#login",
                call("usernameOrEmail", "ann@example.test", "password", "bad", "connectionOrRealm", "Username-Password")));
        assertEquals("invalid_grant", wrong.errorCode);
        // Not awaited: an unknown method is answered as not implemented immediately.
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
        DartSide.Answer login = await(DartSide.call(engine, WEB_AUTH, "webAuth#login", call("scheme", "demo")));
        // The error code comes from the library, because no activity handles the browser intent in
        // this test; the next test registers one.
        assertEquals("a0.browser_not_available", login.errorCode);
    }

    static final String WEB_AUTH = "auth0.com/auth0_flutter/web_auth";

    /**
     * URL-safe, unpadded Base64, as used for the key set's n and e and for the signed token's
     * segments.
     */
    static String base64Url(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * Plays the browser: runs the library's auth screen the app opened, loads the page it opens from
     * the tenant and hands the tenant's redirect back to the activity Android resolves it to from
     * the manifest (none when the user leaves the page with Back).
     */
    String browse(MainActivity activity, boolean back) throws Exception {
        // The first started intent must be the library's auth screen. Reading it also removes it
        // from the started-activity queue, so the next read finds the page the screen opens.
        Intent auth = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), auth.getComponent().getClassName());
        ActivityController<AuthenticationActivity> screen = Robolectric.buildActivity(AuthenticationActivity.class, auth).setup();
        Intent page = null;
        // The screen may start the page after setup returns, so the queue is polled for up to
        // about five seconds. If nothing arrives, page stays null and the following assert throws.
        for (int i = 0; i < 500 && page == null; i++) {
            Thread.sleep(10);
            page = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Pausing and stopping the screen mirrors the browser covering it. Resuming it later
        // without a redirect is what Back looks like to the library.
        screen.pause().stop();
        if (back) {
            screen.restart().resume();
            return page.getData().getPath();
        }
        // Redirects are not followed, so the tenant's 302 leaves the app's redirect URI in
        // Location instead of being fetched. The client trusts only the test authority, which
        // matches the server certificate.
        OkHttpClient browser = new OkHttpClient.Builder().followRedirects(false)
                .sslSocketFactory(browserTrust.sslSocketFactory(), browserTrust.trustManager()).build();
        String location;
        try (Response response = browser.newCall(new Request.Builder().url(page.getData().toString()).build()).execute()) {
            location = response.header("Location");
        }
        // The redirect is resolved the way a browser link would be, through the manifest's
        // browsable filters. The resolved activity is then created with the intent addressed to it
        // explicitly.
        Intent redirectIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(location)).addCategory(Intent.CATEGORY_BROWSABLE);
        ActivityInfo target = activity.getPackageManager().resolveActivity(redirectIntent, 0).activityInfo;
        Activity redirect = Robolectric.buildActivity(Class.forName(target.name).asSubclass(Activity.class),
                redirectIntent.setClassName(target.packageName, target.name)).create().get();
        // The intent the redirect activity started is delivered to the auth screen as a new
        // intent, and then the screen resumes so the library can read the result.
        screen.newIntent(shadowOf(redirect).getNextStartedActivity()).restart().resume();
        return page.getData().getPath();
    }

    /**
     * Web sign-in with a browser: login opens the tenant's authorize page, whose redirect back is
     * exchanged for credentials with a signed ID token; logout opens the logout page; Back cancels.
     */
    @Test
    public void webAuthLogsInAndOutThroughTheBrowser() throws Exception {
        serveHttps();
        // The token endpoint signs ID tokens with this key pair, and the key set endpoint
        // publishes its public half under key id k1.
        KeyPair key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        RSAPublicKey publicKey = (RSAPublicKey) key.getPublic();
        String jwks = "{\"keys\":[{\"kty\":\"RSA\",\"use\":\"sig\",\"alg\":\"RS256\",\"kid\":\"k1\",\"n\":\""
                + base64Url(publicKey.getModulus().toByteArray())
                + "\",\"e\":\"" + base64Url(publicKey.getPublicExponent().toByteArray()) + "\"}]}";
        // A one-element array, so the anonymous dispatcher can store the nonce from /authorize and
        // put it into the ID token at /oauth/token. The browser visits /authorize before the code
        // is exchanged, so the nonce is set when the token is built.
        String[] nonce = new String[1];
        // Answers by path instead of queue order, since the number and order of requests across
        // login, key fetch and logout are not fixed here.
        tenant.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                HttpUrl url = request.getRequestUrl();
                try {
                    switch (url.encodedPath()) {
                        case "/authorize": // the user signs in on the page
                            nonce[0] = url.queryParameter("nonce");
                            // Signs the user in at once, redirecting to the app's redirect_uri
                            // with code "code-1" and the request's state echoed back.
                            return new MockResponse().setResponseCode(302).setHeader("Location",
                                    url.queryParameter("redirect_uri") + "?code=code-1&state=" + url.queryParameter("state"));
                        case "/oauth/token":
                            long now = System.currentTimeMillis() / 1000;
                            String signed = base64Url("{\"alg\":\"RS256\",\"typ\":\"JWT\",\"kid\":\"k1\"}".getBytes(StandardCharsets.UTF_8)) + "."
                                    + base64Url(("{\"iss\":\"https://" + tenant.getHostName() + ":" + tenant.getPort() + "/\",\"sub\":\"u1\",\"aud\":\"client-1\",\"iat\":"
                                    + now + ",\"exp\":" + (now + 3600) + ",\"nonce\":\"" + nonce[0] + "\"}").getBytes(StandardCharsets.UTF_8));
                            // RS256 means SHA256withRSA over the ASCII bytes of header.payload.
                            // The Base64Url signature becomes the third segment.
                            Signature rsa = Signature.getInstance("SHA256withRSA");
                            rsa.initSign(key.getPrivate());
                            rsa.update(signed.getBytes(StandardCharsets.US_ASCII));
                            return new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"access_token\":\"at-2\",\"id_token\":\""
                                    + signed + "." + base64Url(rsa.sign()) + "\",\"token_type\":\"Bearer\",\"expires_in\":3600,\"scope\":\"openid\"}");
                        case "/.well-known/jwks.json":
                            return new MockResponse().setHeader("Content-Type", "application/json").setBody(jwks);
                        case "/v2/logout":
                            // Logout redirects to the returnTo the app passed, so browse can route
                            // it back like the login redirect.
                            return new MockResponse().setResponseCode(302).setHeader("Location", url.queryParameter("returnTo"));
                        default:
                            return new MockResponse().setResponseCode(404);
                    }
                } catch (GeneralSecurityException e) {
                    // dispatch cannot throw checked exceptions, so a signing failure is rethrown
                    // unchecked.
                    throw new IllegalStateException(e);
                }
            }
        });
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        FlutterEngine engine = activity.getFlutterEngine();
        // Registers an activity for http and https VIEW intents in the browsable and default
        // categories, so the authorize page has somewhere to open.
        ComponentName browser = new ComponentName("com.browser", "com.browser.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        // The browser offers no Custom Tabs service: the page opens as a plain browser intent.
        shadowOf(activity.getApplication()).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        shadowOf(activity).getNextStartedActivity(); // the launch mask

        // Started without waiting. browse drives the authorize page and redirect, and only then is
        // the answer awaited for the access token.
        DartSide.Answer login = DartSide.call(engine, WEB_AUTH, "webAuth#login", call("scheme", "org.obreza"));
        assertEquals("/authorize", browse(activity, false));
        assertEquals("at-2", ((Map<?, ?>) await(login).value).get("accessToken"));

        // Logout goes through the same browser round trip. Success is an answer with no error
        // code.
        DartSide.Answer logout = DartSide.call(engine, WEB_AUTH, "webAuth#logout", call("scheme", "org.obreza"));
        assertEquals("/v2/logout", browse(activity, false));
        assertTrue(await(logout).answered);
        assertNull(logout.errorCode);

        // browse with back set resumes the auth screen without a redirect, which the library
        // reports as a cancellation.
        DartSide.Answer cancelled = DartSide.call(engine, WEB_AUTH, "webAuth#login", call("scheme", "org.obreza"));
        browse(activity, true);
        assertEquals("a0.authentication_canceled", await(cancelled).errorCode);
    }

    /**
     * The device credential asked for by one call holds for that call only: a later call without it
     * reads the kept credentials without the lock screen.
     */
    @Test
    public void localAuthenticationHoldsForItsCallOnly() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        FlutterEngine engine = activity.getFlutterEngine();
        // Marks the device secure through both the general and the per-user flag for user 0, so a
        // device credential can be requested.
        ShadowKeyguardManager keyguard = shadowOf(activity.getSystemService(KeyguardManager.class));
        keyguard.setIsDeviceSecure(true);
        keyguard.setIsDeviceSecure(0, true);
        long exp = System.currentTimeMillis() / 1000 + 3600;
        Map<String, Object> keep = new HashMap<>();
        keep.put("idToken", jwt(exp));
        keep.put("accessToken", "at-3");
        keep.put("tokenType", "Bearer");
        // expiresAt is in milliseconds, the exp seconds × 1000. For example, exp = now + 3600 s
        // gives now + 3,600,000 ms.
        keep.put("expiresAt", exp * 1000);
        String manager = "auth0.com/auth0_flutter/credentials_manager";
        assertEquals(true, DartSide.call(engine, manager, "credentialsManager#saveCredentials", call("credentials", keep)).value);
        Map<String, Object> lock = new HashMap<>();
        lock.put("title", "Unlock");
        // This call alone carries localAuthentication with title "Unlock". The getCredentials
        // below omits it and must still answer with the saved access token.
        assertEquals(true, DartSide.call(engine, manager, "credentialsManager#hasValidCredentials", call("localAuthentication", lock)).value);
        DartSide.Answer read = await(DartSide.call(engine, manager, "credentialsManager#getCredentials", call()));
        assertTrue(read.answered);
        assertEquals("at-3", ((Map<?, ?>) read.value).get("accessToken"));
    }
}
