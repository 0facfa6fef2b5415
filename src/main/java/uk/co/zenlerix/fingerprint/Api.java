package uk.co.zenlerix.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.KeyStoreException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.Log;

/**
 * Fingerprint unlock for one wallet: an AES key in the device key store that can only be used once
 * a fingerprint is accepted, which encrypts the wallet password at enrolment (startEnrolling) and
 * decrypts it at login (startListening). The stored form is "base64(iv):base64(ciphertext)".
 * A key invalidated by a newly enrolled fingerprint is reported through onKeyInvalidated; the
 * caller then calls resetKey().
 */
@TargetApi(Build.VERSION_CODES.M)
public class Api {
    private static final String TAG = "FingerprintApi";
    private static final String KEYSTORE = "AndroidKeyStore";
    private static final String KEY_PREFIX = "lockr_fp_";
    private static final String TRANSFORMATION = KeyProperties.KEY_ALGORITHM_AES + "/"
            + KeyProperties.BLOCK_MODE_GCM + "/" + KeyProperties.ENCRYPTION_PADDING_NONE;
    private static final int TAG_BITS = 128;
    private static final String SEPARATOR = ":";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** Enrolment outcome. onAuthenticated gets the encrypted password, ready to store. */
    public interface Callback {
        void onAuthenticated(String password);
        void onError(String error);
        void onAuthenticationFailed();
        void onKeyInvalidated();
    }

    /** Login outcome. onDecrypted gets the wallet password, or "" when it cannot be recovered. */
    public interface DecryptedListener {
        void onDecrypted(String result);
        void onDecryptError(String message);
        void onAuthenticationFailed();
        void onKeyInvalidated();
    }

    private final Context context;
    private final FingerprintManager manager;
    private final KeyStore keyStore;
    private final String keyName;
    private CancellationSignal cancellationSignal;

    /**
     * Throws when the device's key store cannot be opened.
     */
    public static Api getApi(Context context, String walletName) throws Exception {
        return new Api(context, walletName);
    }

    private Api(Context context, String walletName) throws Exception {
        this.context = context.getApplicationContext();
        manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        keyStore = KeyStore.getInstance(KEYSTORE);
        keyStore.load(null);
        keyName = KEY_PREFIX + walletName;
    }

    public boolean isFingerprintHardwareDetected() {
        return manager != null && manager.isHardwareDetected();
    }

    public boolean hasEnrolledFingerprints() {
        return manager != null && manager.hasEnrolledFingerprints();
    }

    public boolean isListening() {
        return cancellationSignal != null;
    }

    public void stopListening() {
        CancellationSignal signal = cancellationSignal;
        cancellationSignal = null;
        if (signal != null) signal.cancel();
    }

    /** Drops the wallet's key; the next enrolment makes a new one. */
    public void resetKey() {
        try {
            keyStore.deleteEntry(keyName);
        } catch (KeyStoreException e) {
            Log.e(TAG, "Could not delete key " + e.getMessage());
        }
    }

    /**
     * Waits for a fingerprint, then decrypts encryptedPassword with the wallet's key. A missing key
     * or unreadable value gives onDecrypted("").
     */
    public void startListening(String encryptedPassword, final DecryptedListener listener) {
        final byte[] iv;
        final byte[] data;
        try {
            String[] parts = encryptedPassword.split(SEPARATOR);
            iv = Base64.decode(parts[0], Base64.NO_WRAP);
            data = Base64.decode(parts[1], Base64.NO_WRAP);
        } catch (Exception e) {
            listener.onDecrypted("");
            return;
        }

        Cipher cipher;
        try {
            SecretKey key = (SecretKey) keyStore.getKey(keyName, null);
            if (key == null) {
                listener.onDecrypted("");
                return;
            }
            cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
        } catch (KeyPermanentlyInvalidatedException e) {
            listener.onKeyInvalidated();
            return;
        } catch (Exception e) {
            listener.onDecryptError(e.getMessage());
            return;
        }

        authenticate(cipher, new Reading() {
            @Override
            public void onAccepted(Cipher accepted) {
                String plain;
                try {
                    plain = new String(accepted.doFinal(data), UTF8);
                } catch (Exception e) {
                    Log.e(TAG, "Decrypt failed " + e.getMessage());
                    plain = "";
                }
                listener.onDecrypted(plain);
            }

            @Override
            public void onAuthenticationFailed() {
                listener.onAuthenticationFailed();
            }

            @Override
            public void onError(String message) {
                listener.onDecryptError(message);
            }
        });
    }

    /**
     * Makes a new key for the wallet, waits for a fingerprint, then encrypts password with it and
     * hands the stored form to callback.onAuthenticated. onError while isListening() is still true
     * is a hint (for example "finger moved too fast"); otherwise listening has ended.
     */
    public void startEnrolling(String password, final Callback callback) {
        final byte[] plain = password.getBytes(UTF8);

        Cipher cipher;
        try {
            SecretKey key = createKey();
            cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (KeyPermanentlyInvalidatedException e) {
            callback.onKeyInvalidated();
            return;
        } catch (Exception e) {
            callback.onError(e.getMessage());
            return;
        }

        authenticate(cipher, new Reading() {
            @Override
            public void onAccepted(Cipher accepted) {
                String encrypted;
                try {
                    byte[] data = accepted.doFinal(plain);
                    encrypted = Base64.encodeToString(accepted.getIV(), Base64.NO_WRAP) + SEPARATOR
                            + Base64.encodeToString(data, Base64.NO_WRAP);
                } catch (Exception e) {
                    callback.onError(e.getMessage());
                    return;
                }
                callback.onAuthenticated(encrypted);
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onAuthenticationFailed();
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    /** A fingerprint reading's outcome: the cipher it unlocked, a finger not recognised, or an error or hint. */
    private interface Reading {
        void onAccepted(Cipher cipher);
        void onAuthenticationFailed();
        void onError(String message);
    }

    /**
     * Waits for a fingerprint that unlocks cipher. An error after listening was cancelled is not
     * reported; a hint is reported while listening goes on.
     */
    private void authenticate(Cipher cipher, final Reading reading) {
        if (manager == null) {
            reading.onError(context.getString(R.string.FingerprintUnavailable));
            return;
        }

        final CancellationSignal signal = new CancellationSignal();
        cancellationSignal = signal;
        manager.authenticate(new FingerprintManager.CryptoObject(cipher), signal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                ended(signal);
                reading.onAccepted(result.getCryptoObject().getCipher());
            }

            @Override
            public void onAuthenticationFailed() {
                reading.onAuthenticationFailed();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                ended(signal);
                if (!signal.isCanceled()) reading.onError(String.valueOf(errString));
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                reading.onError(String.valueOf(helpString));
            }
        }, null);
    }

    private void ended(CancellationSignal signal) {
        if (cancellationSignal == signal) cancellationSignal = null;
    }

    private SecretKey createKey() throws Exception {
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE);
        generator.init(new KeyGenParameterSpec.Builder(keyName,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setUserAuthenticationRequired(true)
                .build());
        return generator.generateKey();
    }
}
