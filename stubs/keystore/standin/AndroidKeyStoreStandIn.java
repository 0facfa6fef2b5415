// Stand-in for the device's key store (the "AndroidKeyStore" security provider, which only a real
// Android device has): keys live in memory in this process, are never exported (getEncoded() is null,
// as on a device), and are used through this provider's AES/GCM/NoPadding cipher. Unlike a device it
// does not itself demand the fingerprint before a key is used. Plain Java, no Android classes at
// compile time; install() puts it in place. invalidateAllKeys() is for tests: it acts as a newly
// enrolled fingerprint does on a device, so that using a key then throws
// KeyPermanentlyInvalidatedException.
package keystore.standin;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyStoreStandIn extends Provider {
    public static final String NAME = "AndroidKeyStore";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int KEY_BYTES = 32;

    private static final Map<String, StandInKey> keys = new LinkedHashMap<>();

    @SuppressWarnings("deprecation")
    private AndroidKeyStoreStandIn() {
        super(NAME, 1.0, "Stand-in for the device key store (in memory)");
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
    }

    /**
     * The ciphers for the store's keys, in a provider of their own placed first (as a device places
     * its key store's cipher provider ahead of the others): they take only this store's keys, so
     * Cipher.getInstance(...).init(key) reaches them before a provider that would choke on an
     * opaque key.
     */
    private static final class Ciphers extends Provider {
        @SuppressWarnings("deprecation")
        Ciphers() {
            super(NAME + "StandInCiphers", 1.0, "Ciphers for the stand-in device key store's keys");
            put("Cipher." + TRANSFORMATION, GcmCipher.class.getName());
            put("Cipher." + TRANSFORMATION + " SupportedKeyClasses", StandInKey.class.getName());
        }
    }

    /** Installs the stand-in: the key store at the end of the provider list, its ciphers first. */
    public static synchronized void install() {
        if (Security.getProvider(NAME) != null) return;
        Security.insertProviderAt(new Ciphers(), 1);
        Security.addProvider(new AndroidKeyStoreStandIn());
    }

    /** For tests: every key now held counts as invalidated (as after a new fingerprint enrolment). */
    public static void invalidateAllKeys() {
        synchronized (keys) {
            for (StandInKey k : keys.values()) k.invalidated = true;
        }
    }

    /** An opaque AES key held by the store. */
    public static final class StandInKey implements SecretKey {
        private static final long serialVersionUID = 1L;
        final String alias;
        final byte[] material;
        final Date created = new Date();
        volatile boolean invalidated = false;

        StandInKey(String alias, byte[] material) {
            this.alias = alias;
            this.material = material;
        }

        @Override public String getAlgorithm() { return "AES"; }
        @Override public String getFormat() { return null; }
        @Override public byte[] getEncoded() { return null; }
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            synchronized (keys) { return keys.get(alias); }
        }

        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }

        @Override
        public Date engineGetCreationDate(String alias) {
            synchronized (keys) {
                StandInKey k = keys.get(alias);
                return k == null ? null : new Date(k.created.getTime());
            }
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Keys are made with KeyGenerator in this key store");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Keys are made with KeyGenerator in this key store");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("Certificates are not held by this key store");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            synchronized (keys) { keys.remove(alias); }
        }

        @Override
        public Enumeration<String> engineAliases() {
            synchronized (keys) { return Collections.enumeration(new ArrayList<>(keys.keySet())); }
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            synchronized (keys) { return keys.containsKey(alias); }
        }

        @Override
        public int engineSize() {
            synchronized (keys) { return keys.size(); }
        }

        @Override public boolean engineIsKeyEntry(String alias) { return engineContainsAlias(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("This key store cannot be written out");
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            if (stream != null) throw new IllegalArgumentException("This key store loads from nothing (null)");
        }
    }

    /** Takes the alias from the KeyGenParameterSpec handed to init (read by name, no Android import). */
    public static final class Generator extends KeyGeneratorSpi {
        private String alias;
        private SecureRandom random = new SecureRandom();

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("Init with a KeyGenParameterSpec");
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new IllegalStateException("Init with a KeyGenParameterSpec");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            try {
                alias = (String) params.getClass().getMethod("getKeystoreAlias").invoke(params);
            } catch (Exception e) {
                throw new InvalidAlgorithmParameterException("Expected a KeyGenParameterSpec", e);
            }
            if (alias == null || alias.isEmpty()) throw new InvalidAlgorithmParameterException("No key alias");
            if (random != null) this.random = random;
        }

        @Override
        protected SecretKey engineGenerateKey() {
            if (alias == null) throw new IllegalStateException("Not initialised");
            byte[] material = new byte[KEY_BYTES];
            random.nextBytes(material);
            StandInKey key = new StandInKey(alias, material);
            synchronized (keys) { keys.put(alias, key); }
            return key;
        }
    }

    /** AES/GCM/NoPadding over a StandInKey, done by the platform's own AES/GCM. */
    public static final class GcmCipher extends CipherSpi {
        // Made at init, not here: Cipher.getInstance makes one of these while looking up providers.
        private Cipher inner;

        public GcmCipher() {
        }

        private SecretKeySpec unwrap(Key key) throws InvalidKeyException {
            if (!(key instanceof StandInKey)) throw new InvalidKeyException("Not a key of this key store");
            StandInKey k = (StandInKey) key;
            if (k.invalidated) throw invalidated();
            if (inner == null) {
                try {
                    inner = Cipher.getInstance(TRANSFORMATION);
                } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                    throw new InvalidKeyException(e);
                }
            }
            return new SecretKeySpec(k.material, "AES");
        }

        // The Android exception class is looked up at run time from the caller's class loader.
        private static InvalidKeyException invalidated() {
            String msg = "Key permanently invalidated";
            try {
                ClassLoader cl = Thread.currentThread().getContextClassLoader();
                Class<?> c = Class.forName("android.security.keystore.KeyPermanentlyInvalidatedException", true,
                        cl != null ? cl : GcmCipher.class.getClassLoader());
                return (InvalidKeyException) c.getConstructor(String.class).newInstance(msg);
            } catch (Exception e) {
                return new InvalidKeyException(msg);
            }
        }

        @Override
        protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
            if (!"GCM".equalsIgnoreCase(mode)) throw new NoSuchAlgorithmException(mode);
        }

        @Override
        protected void engineSetPadding(String padding) throws NoSuchPaddingException {
            if (!"NoPadding".equalsIgnoreCase(padding)) throw new NoSuchPaddingException(padding);
        }

        @Override protected int engineGetBlockSize() { return 16; }
        @Override protected int engineGetOutputSize(int inputLen) { return inner == null ? inputLen + 16 : inner.getOutputSize(inputLen); }
        @Override protected byte[] engineGetIV() { return inner == null ? null : inner.getIV(); }
        @Override protected AlgorithmParameters engineGetParameters() { return inner == null ? null : inner.getParameters(); }

        @Override
        protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
            SecretKeySpec spec = unwrap(key);
            inner.init(opmode, spec, random);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            SecretKeySpec spec = unwrap(key);
            inner.init(opmode, spec, params, random);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            SecretKeySpec spec = unwrap(key);
            inner.init(opmode, spec, params, random);
        }

        @Override
        protected void engineUpdateAAD(byte[] src, int offset, int len) {
            inner.updateAAD(src, offset, len);
        }

        @Override
        protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
            return inner.update(input, inputOffset, inputLen);
        }

        @Override
        protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
                throws ShortBufferException {
            return inner.update(input, inputOffset, inputLen, output, outputOffset);
        }

        @Override
        protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
                throws IllegalBlockSizeException, BadPaddingException {
            return inner.doFinal(input, inputOffset, inputLen);
        }

        @Override
        protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
                throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
            return inner.doFinal(input, inputOffset, inputLen, output, outputOffset);
        }
    }
}
