/*
 * Registers a JCA provider named AndroidKeyStore whose KeyStore and RSA KeyPairGenerator share one
 * static map from alias to key pair. The generator reads alias and key size from the spec, makes
 * the pair with the JDK's SunRsaSign provider and stores it. The store answers lookups from that
 * map, wrapping each public key in a minimal certificate. onSetupApplicationState adds the
 * provider only when it is absent and empties the map each time, so no key carries over between
 * tests.
 */
package drasator;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The device's "AndroidKeyStore" provider, which Robolectric has none of: RSA key pairs generated
 * from a KeyGenParameterSpec and kept in memory by alias. Robolectric installs it before each test's
 * application (META-INF/services), since MainActivity's DrasaTorPlugin asks for it when made.
 */
public final class TestAndroidKeyStore implements TestEnvironmentLifecyclePlugin {
    /**
     * Shared by Generator and Store; a concurrent map, so a pair stored on one thread is seen by
     * lookups on another.
     */
    static final Map<String, KeyPair> KEYS = new ConcurrentHashMap<>();

    @Override
    public void onSetupApplicationState() {
        // Security's provider list lasts for the whole JVM, so the provider is added only the
        // first time and later tests reuse it.
        if (Security.getProvider("AndroidKeyStore") == null) {
            Provider provider = new Provider("AndroidKeyStore", "1.0", "in-memory AndroidKeyStore for tests") {};
            // The JCA instantiates classes named by string through reflection, which is why Store
            // and Generator are public with public no-argument constructors.
            provider.put("KeyStore.AndroidKeyStore", Store.class.getName());
            // Only RSA pair generation is offered; any other algorithm asked of this provider
            // fails with NoSuchAlgorithmException.
            provider.put("KeyPairGenerator.RSA", Generator.class.getName());
            Security.addProvider(provider);
        }
        KEYS.clear();
    }

    /** The certificate the store keeps with each key pair: only its public key is read. */
    static final class KeyCertificate extends Certificate {
        private final PublicKey key;

        KeyCertificate(PublicKey key) {
            super("X.509");
            this.key = key;
        }

        /**
         * The encoding is the public key's own X.509 bytes, not a certificate encoding.
         */
        @Override public byte[] getEncoded() { return key.getEncoded(); }
        @Override public void verify(PublicKey key) { }
        @Override public void verify(PublicKey key, String sigProvider) { }
        @Override public String toString() { return "KeyCertificate"; }
        @Override public PublicKey getPublicKey() { return key; }
    }

    public static final class Generator extends KeyPairGeneratorSpi {
        private String alias;
        /**
         * 2048 bits unless an initialize call sets another size.
         */
        private int keySize = 2048;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            // The random source is ignored and only the size is kept.
            keySize = keysize;
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            try { // KeyGenParameterSpec, read by name: the framework class belongs to the sandbox
                alias = (String) params.getClass().getMethod("getKeystoreAlias").invoke(params);
                keySize = (Integer) params.getClass().getMethod("getKeySize").invoke(params);
            } catch (ReflectiveOperationException e) {
                // A spec without these two getters, or one whose getter throws, ends here as an
                // unchecked IllegalArgumentException.
                throw new IllegalArgumentException(e);
            }
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                // Naming SunRsaSign keeps the lookup from resolving to this provider's own RSA
                // generator.
                KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                rsa.initialize(keySize);
                KeyPair pair = rsa.generateKeyPair();
                // Generating again under the same alias replaces the earlier pair, since put
                // overwrites.
                KEYS.put(alias, pair);
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class Store extends KeyStoreSpi {
        /**
         * The password is ignored; an unknown alias gives null, as KeyStore.getKey does for a
         * missing entry.
         */
        @Override public Key engineGetKey(String alias, char[] password) {
            KeyPair pair = KEYS.get(alias);
            return pair == null ? null : pair.getPrivate();
        }
        @Override public Certificate[] engineGetCertificateChain(String alias) {
            KeyPair pair = KEYS.get(alias);
            // Builds a fresh one-certificate chain on each call, holding only the public key.
            return pair == null ? null : new Certificate[] {new KeyCertificate(pair.getPublic())};
        }
        @Override public Certificate engineGetCertificate(String alias) {
            Certificate[] chain = engineGetCertificateChain(alias);
            return chain == null ? null : chain[0];
        }
        @Override public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            KeyPair pair = KEYS.get(alias);
            // A PrivateKeyEntry needs the private key and a non-empty chain, which
            // engineGetCertificateChain supplies for any stored alias.
            return pair == null ? null : new KeyStore.PrivateKeyEntry(pair.getPrivate(), engineGetCertificateChain(alias));
        }
        /**
         * No creation time is kept, so every call reports the current time.
         */
        @Override public Date engineGetCreationDate(String alias) { return new Date(); }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // The public half comes from the chain's first certificate, and the key is cast to
            // PrivateKey. Any other key type throws ClassCastException, and so does an empty
            // chain, with ArrayIndexOutOfBoundsException.
            KEYS.put(alias, new KeyPair(chain[0].getPublicKey(), (PrivateKey) key));
        }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }
        /**
         * Removing an alias that is not stored leaves the map unchanged.
         */
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        /**
         * Enumerates the map's live key set, so aliases added or removed while iterating may or
         * may not appear.
         */
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        /**
         * Every stored alias is a key entry, and none is ever a certificate-only entry.
         */
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        /**
         * Saving writes nothing and loading reads nothing, so KeyStore.load only marks the store
         * initialized and the map keeps its contents.
         */
        @Override public void engineStore(OutputStream stream, char[] password) { }
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }
}
