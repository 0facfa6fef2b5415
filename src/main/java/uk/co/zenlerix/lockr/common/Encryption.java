package uk.co.zenlerix.lockr.common;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The wallet cipher. Text and bytes are encrypted with AES/CBC/PKCS5Padding under a key derived
 * from the password with PBKDF2WithHmacSHA1. Every result carries the salt and IV it was made with:
 * {@code salt(16) | iv(16) | ciphertext}; text results are that block as Base64 (NO_WRAP).
 * <p>
 * Nothing here throws to the caller: a null input gives null, and a value that cannot be
 * encrypted or decrypted (no password set, damaged data) gives null. A wrong password gives null
 * when the padding check fails, and otherwise (about once in 256) other text; either way never the
 * stored text, so callers compare the result, as Wallet.AttemptLogin does.
 * Derived keys are cached per salt in the instance, and one salt is reused for everything this
 * instance encrypts, so a wallet costs one key derivation per salt rather than one per value.
 * <p>
 * The system instance is deterministic (fixed salt, IV from an HMAC of the text): its key is a
 * constant of the app, so nothing is hidden by randomness, and the same value must give the same
 * text so that Wallet.PutSetting skips rewriting an unchanged setting (which would otherwise bump
 * its Modified stamp, and the wallet's change stamp, on every open).
 */
public class Encryption {
    private static final String TAG = "Encryption";

    /** Fixed key of the app for values that must be readable before a wallet is unlocked. */
    private static final String SYSTEM_KEY = "uk.co.zenlerix.lockr/system-key/2f6b9c3e-5a41-4d0e-8e7a-c1d4b0a6f937";

    private static final String KEY_ALGORITHM = "PBKDF2WithHmacSHA1";
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final int ITERATIONS = 10000;
    private static final int KEY_BITS = 256;
    private static final int SALT_LENGTH = 16;
    private static final int IV_LENGTH = 16;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static final SecureRandom random = new SecureRandom();
    private static Encryption system;

    private String password;
    private byte[] salt;
    private final Map<String, SecretKey> keys = new HashMap<>();
    private boolean deterministic = false;

    public Encryption() {
    }

    public Encryption(String password) {
        setPassword(password);
    }

    public static synchronized Encryption getSystem() {
        if (system == null) {
            system = new Encryption();
            system.deterministic = true;
            system.setPassword(SYSTEM_KEY);
        }
        return system;
    }

    /**
     * Changing the password drops the cached keys and starts a new salt.
     */
    public synchronized void setPassword(String password) {
        this.password = password;
        this.salt = null;
        keys.clear();
        if (deterministic && password != null) {
            try {
                salt = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(password.getBytes(UTF8)), SALT_LENGTH);
            } catch (Exception e) {
                salt = null;
            }
        }
    }

    public String getPassword() {
        return password;
    }

    public String encrypt(String plain) {
        if (plain == null)
            return null;
        byte[] enc = encrypt(plain.getBytes(UTF8));
        if (enc == null)
            return null;
        return Base64.encodeToString(enc, Base64.NO_WRAP);
    }

    /**
     * An empty string is returned as it is (an empty stored value, such as the raw 'lc' row).
     */
    public String decrypt(String encrypted) {
        if (encrypted == null)
            return null;
        if (encrypted.isEmpty())
            return "";
        byte[] data;
        try {
            data = Base64.decode(encrypted, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
        byte[] plain = decrypt(data);
        if (plain == null)
            return null;
        return new String(plain, UTF8);
    }

    public byte[] encrypt(byte[] plain) {
        if (plain == null)
            return null;
        try {
            byte[] s;
            SecretKey key;
            synchronized (this) {
                if (password == null)
                    return null;
                if (salt == null) {
                    salt = new byte[SALT_LENGTH];
                    random.nextBytes(salt);
                }
                s = salt;
                key = getKey(s);
            }
            byte[] iv;
            if (deterministic) {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(key.getEncoded(), "HmacSHA256"));
                iv = Arrays.copyOf(mac.doFinal(plain), IV_LENGTH);
            } else {
                iv = new byte[IV_LENGTH];
                random.nextBytes(iv);
            }

            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain);

            byte[] out = new byte[SALT_LENGTH + IV_LENGTH + body.length];
            System.arraycopy(s, 0, out, 0, SALT_LENGTH);
            System.arraycopy(iv, 0, out, SALT_LENGTH, IV_LENGTH);
            System.arraycopy(body, 0, out, SALT_LENGTH + IV_LENGTH, body.length);
            return out;
        } catch (Exception e) {
            Log.e(TAG, "encrypt failed: " + e.getMessage());
            return null;
        }
    }

    public byte[] decrypt(byte[] data) {
        if (data == null)
            return null;
        // At least one cipher block after salt and IV
        if (data.length < SALT_LENGTH + IV_LENGTH + 16)
            return null;
        try {
            byte[] s = new byte[SALT_LENGTH];
            System.arraycopy(data, 0, s, 0, SALT_LENGTH);
            SecretKey key;
            synchronized (this) {
                if (password == null)
                    return null;
                key = getKey(s);
            }
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, SALT_LENGTH, IV_LENGTH));
            return cipher.doFinal(data, SALT_LENGTH + IV_LENGTH, data.length - SALT_LENGTH - IV_LENGTH);
        } catch (Exception e) {
            // wrong password or damaged data
            return null;
        }
    }

    /**
     * Caller holds the lock.
     */
    private SecretKey getKey(byte[] s) throws Exception {
        String id = Base64.encodeToString(s, Base64.NO_WRAP);
        SecretKey key = keys.get(id);
        if (key == null) {
            SecretKeyFactory factory = SecretKeyFactory.getInstance(KEY_ALGORITHM);
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), s, ITERATIONS, KEY_BITS);
            byte[] raw = factory.generateSecret(spec).getEncoded();
            spec.clearPassword();
            key = new SecretKeySpec(raw, "AES");
            keys.put(id, key);
        }
        return key;
    }
}
