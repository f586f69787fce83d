/*
 * Exercises the keypair_secure method channel of MainActivity's Flutter engine through
 * DartSide.call. The calls run in order: version and device-token replies, an error before any key
 * exists, key generation, encryption and decryption, signing, a self-test and deletion. Every step
 * uses alias k, so each later step depends on the key made earlier. The signature is checked
 * outside the plugin, with the standard Java RSA key factory and a SHA256withRSA verifier.
 */
package drasator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import io.flutter.embedding.engine.FlutterEngine;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obreza.DartSide;
import org.obreza.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** keypair_secure, from MainActivity's engine: a key pair in the AndroidKeyStore and its uses. */
@RunWith(RobolectricTestRunner.class)
public class DrasaTorPluginTest {
    static final String CHANNEL = "keypair_secure";

    /**
     * Turns alternating key and value strings into a map. An empty call gives an empty map, which
     * the missing-alias check relies on; an odd count throws ArrayIndexOutOfBoundsException at the
     * last key.
     */
    static Map<String, Object> args(String... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void keyPairEncryptsDecryptsSignsAndIsDeleted() throws Exception {
        FlutterEngine engine = Robolectric.setupActivity(MainActivity.class).getFlutterEngine();
        assertEquals("Android 15", DartSide.call(engine, CHANNEL, "getPlatformVersion", null).value);
        assertEquals("getDeviceToken() has not been implemented.",
                DartSide.call(engine, CHANNEL, "getDeviceToken", args("nonce", "n1")).value);

        // No key yet: encrypting fails and is answered with the error code.
        DartSide.Answer missing = DartSide.call(engine, CHANNEL, "encryptWithPublicKey", args("alias", "k", "data", "x"));
        // The failure comes back as a channel error answer with code ERROR, not as an exception
        // thrown in the test.
        assertEquals("ERROR", missing.errorCode);
        // An argument map without alias is rejected with the message Missing alias.
        assertEquals("Missing alias", DartSide.call(engine, CHANNEL, "generateKeyPair", args()).errorMessage);

        // The value is the public key as Base64 of its X.509 encoding, which the verifier below
        // decodes and rebuilds.
        String publicKey = (String) DartSide.call(engine, CHANNEL, "generateKeyPair", args("alias", "k")).value;
        assertEquals(true, DartSide.call(engine, CHANNEL, "containsKey", args("alias", "k")).value);

        String encrypted = (String) DartSide.call(engine, CHANNEL, "encryptWithPublicKey", args("alias", "k", "data", "secret text")).value;
        assertEquals("secret text", DartSide.call(engine, CHANNEL, "decrypt", args("alias", "k", "encryptedData", encrypted)).value);

        String signature = (String) DartSide.call(engine, CHANNEL, "sign", args("alias", "k", "data", "signed text")).value;
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(key);
        verifier.update("signed text".getBytes());
        assertTrue(verifier.verify(Base64.decode(signature, Base64.DEFAULT)));

        // The self-test answers with a map, read here for its success flag and its decrypted text.
        Map<?, ?> selfTest = (Map<?, ?>) DartSide.call(engine, CHANNEL, "testEncryptDecrypt", args("alias", "k", "data", "round trip")).value;
        assertEquals(true, selfTest.get("success"));
        assertEquals("round trip", selfTest.get("decryptedData"));

        // After deletion the alias is gone from the store, so containsKey must answer false.
        assertEquals(true, DartSide.call(engine, CHANNEL, "deleteKey", args("alias", "k")).value);
        assertEquals(false, DartSide.call(engine, CHANNEL, "containsKey", args("alias", "k")).value);
    }
}
